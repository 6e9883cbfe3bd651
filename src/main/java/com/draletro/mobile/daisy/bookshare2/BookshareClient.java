package com.draletro.mobile.daisy.bookshare2;

import com.draletro.mobile.daisy.api.BaseApiClient;
import com.draletro.mobile.daisy.error2.BookNotFoundException;
import com.draletro.mobile.daisy.error2.RemoteException2;
import com.draletro.mobile.daisy.error2.ServiceException;
import com.draletro.mobile.daisy.error2.XmlParseException;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The Bookshare client class.
 * This implements the low level API for Bookshare.
 *
 */
public final class BookshareClient extends BaseApiClient {
	
	private String username;
	private String passwordHash;
	/**
	 * The number of results per page sent with every paged request. It is 50 unless setPageLimit
	 * changes it.
	 */
	private int pageLimit = 50;
	private static final String BASE_URL = "https://api.bookshare.org";
	/**
	 * The system property that, when set, replaces BASE_URL as the host the requests go to.
	 */
	private static final String BASE_URL_PROPERTY = "bookshare.api.url";
	private static final String BOOKSHARE_DEV_KEY = "YOUR_BOOKSHARE_API_KEY";



	public BookshareClient(String username,String password)
	{
		// The username is lowercased once and appended to every request URL. A null username or
		// password throws NullPointerException here.
		this.username = username.toLowerCase();
		// Only the MD5 hex of the password is kept. It is sent as the X-password header on every
		// connection.
		this.passwordHash = md5Hex(password);
	}
	
	/**
	 * Sets the limit of the number of results that should be returned for each page on subsequent calls.
     * @param limit the page limit.
     *
	 */
	public final void setPageLimit(int limit)
	{
		// Affects later calls only. The value is not range-checked and is sent as given.
		pageLimit = limit;
	}

	/**
	 * Fetch the preferences for the given account.
	 * @return the list of available preferences
	 *
	 */
	public final AccountStatus fetchPreferences() throws ServiceException,RemoteException2,XmlParseException
	{
		String url = String.format(baseUrl() + "/user/preferences/list");
		String xml = fetchWithRetry(url);
		return new AccountStatus(xml);
	}
	
	/**
	 * Fetch a page of the members associated with this account.
     * @param page the paging page.
     * @return the list of members.
     *
	 */    
	public final MemberList fetchMembers(int page) throws ServiceException,RemoteException2,XmlParseException
	{
		String url = String.format(baseUrl() + "/user/members/list/%s",pagingParams(page));
		String xml = fetchWithRetry(url);
		return new MemberList(xml);
	}
		
	/**
	 * Fetch search results based on a full text search.
	 * @param text the text to search.
     * @param page the paging page.
     * @return the search results.
     *
	 */    
	public final BookSearchResult searchBooks(String text,int page) throws ServiceException,RemoteException2,XmlParseException
	{
		try {
			// Form encoding, so spaces become +.
			String encodedText = URLEncoder.encode(text,"UTF-8");
			// For text "cat", page 2 and limit 50 this gives /book/search/cat/page/2/limit/50.
			// fetchWithRetry then appends /for/<username> and the api_key.
			String url = String.format(baseUrl() + "/book/search/%s/%s",encodedText,pagingParams(page));
			String xml = fetchWithRetry(url);
			return new BookSearchResult(xml);
		} catch (UnsupportedEncodingException e) {
			throw new XmlParseException(e.getMessage());
		}
	}

	
	/**
	 * List periodicals that are available to this account.
	 * @param page the paging page
     * @return the search results.
     *
	 */    
	public final SearchResults listPeriodicals(int page) throws ServiceException,RemoteException2,XmlParseException
	{
		String url = String.format(baseUrl() + "/periodical/list/%s",pagingParams(page));
		String xml = fetchWithRetry(url);
		return new SearchResults(xml);
	}

	/**
	 * List periodicals editions that are available to this account, with a given periodicalId.
	 * @param page the paging page
     * @param periodicalId the periodical id.
     * @return the search results.
     *
	 */    
	public final SearchResults getPeriodical(int page,int periodicalId) throws ServiceException,RemoteException2,XmlParseException
	{
		String url = String.format(baseUrl() + "/periodical/id/%d/%s",periodicalId,pagingParams(page));
		String xml = fetchWithRetry(url);
		return new SearchResults(xml);
	}

	/**
	 * List periodicals editions details for an edition, optionally with a revision.
	 * @param periodicalId the periodical id.
     * @param edition the edition.
     * @param revision the revision (optional, -1 will use the latest).
     * @return the book details.
     *
	 */    
	public final BookInfo getPeriodicalEdition(int periodicalId,String edition,int revision) throws ServiceException,RemoteException2,BookNotFoundException,XmlParseException
	{
		String url;
		// -1 means the latest revision, and the revision segment is left out of the URL.
		if (revision == -1) {
			url = String.format(baseUrl() + "/periodical/id/%d/edition/%s",periodicalId,edition);
		}
		else {
			url = String.format(baseUrl() + "/periodical/id/%d/edition/%s/revision/%d",periodicalId,edition,revision);
		}
		String xml = fetchWithRetry(url);
		return parsePeriodicalEdition(xml);
	}

	// Parse the periodical edition
	private static BookInfo parsePeriodicalEdition(String xml) throws BookNotFoundException,XmlParseException
	{
		return new BookInfo(xml);
	}

	/**
	 * Returns a list of the latest books.
	 * @param page the paging page.
     * @return the search results.
     *
	 */    
	public final BookSearchResult latestBooks(int page) throws ServiceException,RemoteException2,XmlParseException
	{
		String url = String.format(baseUrl() + "/book/latest/%s",pagingParams(page));
		String xml = fetchWithRetry(url);
		return new BookSearchResult(xml);
	}

	/**
	 * Returns a list of the most popular books.
	 * @param page the paging page.
     * @return the search results.
     *
	 */    
	public final BookSearchResult popularBooks(int page) throws ServiceException,RemoteException2,XmlParseException
	{
		String url = String.format(baseUrl() + "/book/popular/%s",pagingParams(page));
		String xml = fetchWithRetry(url);
		return new BookSearchResult(xml);
	}

	// The web API host, read on every request so that a change of the setting takes effect at once
	private static String baseUrl()
	{
		return System.getProperty(BASE_URL_PROPERTY,BASE_URL);
	}

	private String pagingParams(int page)
	{
		// Page 3 with the default limit gives page/3/limit/50.
		return String.format("page/%d/limit/%d",page,pageLimit);
	}
	
	/**
	 * List the categories that this account has access to.
	 * @param page the paging page.
     * @return the category list.
     *
	 */    
	public final CategoryList listCategories(int page) throws ServiceException,RemoteException2,XmlParseException
	{
		String url = String.format(baseUrl() + "/reference/category/list/%s",pagingParams(page));
		String xml = fetchWithRetry(url);
		return new CategoryList(xml);
	}

	/**
	 * Full text search based on category.
	 * @param page the paging page.
     * @return the search results.
     *
	 */    
	public final BookSearchResult searchBooksByCategory(String category,int page) throws ServiceException,RemoteException2,XmlParseException
	{
		try {
			category = URLEncoder.encode(category,"UTF-8");
			String url = String.format(baseUrl() + "/book/search/category/%s/%s",category,pagingParams(page));
			String xml = fetchWithRetry(url);
			return new BookSearchResult(xml);
		} catch (UnsupportedEncodingException e) {
			throw new XmlParseException(e.getMessage());
		}
	}

	/**
	 * Give a book summary returns the details, such as summary, author, title, etc., and information
     * about formats available to this account.
	 * @param book the book summary.
     * @return the book details.
     *
	 */    
	public final BookDetail getBookDetail(BookSummary book) throws ServiceException,RemoteException2,BookNotFoundException,XmlParseException
	{
		String url = String.format(baseUrl() + "/book/id/%d",book.getId());
		String xml = fetchWithRetry(url);
		return new BookDetail(xml,book);
	}

	/**
	 * Get the URLConnection to download the book.
	 * @param contentId the bookshare book id.
     * @return the URLConnection for getting the inputStream etc.
     *
	 */
	public final URLConnection downloadContent(String contentId) throws RemoteException2,XmlParseException
	{
		int version = 1;
		// Does not use fetchWithRetry, so /for/<username> and the api_key are added here and there
		// is no retry. The version is always 1.
		String url = String.format(baseUrl() + "/download/content/%s/version/%d/for/%s",contentId,version,username);
		url += "?api_key=" + BOOKSHARE_DEV_KEY;
		// Returns the connection unopened. The caller's first connect or read sends the request.
		return openConnection(url);
	}

	/**
	 * Get the URLConnection to download the book for a member.
	 * @param contentId the bookshare book id.
	 * @param memberId the recipient of the content.
     * @return the URLConnection for getting the inputStream etc.
     *
	 */
	public final URLConnection downloadMemberContent(String contentId,String memberId) throws RemoteException2,XmlParseException
	{
		int version = 1;
		String url = String.format(baseUrl() + "/download/member/%s/content/%s/version/%d/for/%s",memberId,contentId,version,username);
		url += "?api_key=" + BOOKSHARE_DEV_KEY;
		return openConnection(url);
	}


	// Fetch a URL with retries
	private String fetchWithRetry(String url) throws ServiceException,RemoteException2,XmlParseException
	{
		// Appends /for/<username> and then the api_key query to every URL, so callers must pass a
		// URL without a query string.
		url += "/for/" + username;
		url += "?api_key=" + BOOKSHARE_DEV_KEY;
		String xml;
		// Up to three attempts with no delay between them. Only RemoteException2 is retried, and
		// the third one is rethrown. ServiceException and XmlParseException fail immediately.
		for (int i=0; i<3;i=i+1) {
			try {
				xml = fetchText(url);
				return xml;
			}
			catch (RemoteException2 re) {
				if (i == 2) {
					throw re;
				}
			}
		}
		// Not reached, because the loop either returns or rethrows on its last attempt.
		return "";
	}

	// Called before sending the request, add the security header
	// set up the HTTP request headers.
	@Override
	protected final void configureConnection(URLConnection con)
	{
		// Runs for every connection, downloads included, so every request carries the password
		// hash.
		con.setRequestProperty("X-password",passwordHash);
	}


	// MD5 implementation
	private static String md5Hex(String message)
	{
		byte[] digest = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			digest = md.digest(message.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
		} catch (UnsupportedEncodingException e) {
		}
		// Signum 1 keeps the value non-negative. The width is two hex digits per byte, which is 32
		// for MD5's 16 bytes, so leading zeros are kept. The output is uppercase.
		BigInteger bi = new BigInteger(1,digest);
		return String.format("%0" + (digest.length << 1) + "X",bi);
	}


}
