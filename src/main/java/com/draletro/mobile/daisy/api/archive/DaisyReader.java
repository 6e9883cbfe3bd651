package com.draletro.mobile.daisy.api.archive;

import com.draletro.mobile.daisy.api.BaseApiClient;
import com.draletro.mobile.daisy.error2.RemoteException2;
import com.draletro.mobile.daisy.error2.ServiceException;
import com.draletro.mobile.daisy.error2.XmlParseException;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.simple.parser.ParseException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The archive client for LibriVox audiobooks.
 * Lists and searches the LibriVox collection and fetches the file list of one item.
 *
 */
public final class DaisyReader extends BaseApiClient {

    /**
     * The system property that replaces the archive host, e.g. "http://127.0.0.1:8080". It is read
     * each time a URL is built, here and for the track downloads in TrackList.
     */
    public static final String BASE_URL_PROPERTY = "com.draletro.mobile.daisy.api.archive.baseUrl";
    private static final String DEFAULT_BASE_URL = "https://archive.org";
    private static final String COLLECTION = "collection:librivoxaudio";
    private static final int ROWS = 50;

    public DaisyReader() {
        super();
    }

    static String getBaseUrl() {
        return System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
    }

    /**
     * Returns one page of the collection, the most recently published first.
     * @param page the paging page, starting at 1.
     * @return the books of that page, empty past the last one.
     *
     */
    public final List<BookMetadata> getLatestBooks(int page) throws ServiceException,RemoteException2,XmlParseException
    {
        String url = searchUrl(COLLECTION, "&sort%5B%5D=" + encode("publicdate desc"), page);
        return parseBooks(fetchText(url));
    }

    /**
     * Searches the titles and creators of the collection. Only the first page is fetched.
     * @param query the text to search.
     * @return the matching books.
     *
     */
    public final List<BookMetadata> searchBooks(String query) throws ServiceException,RemoteException2,XmlParseException
    {
        String q = COLLECTION + " AND (title:(" + query + ") OR creator:(" + query + "))";
        String url = searchUrl(q, "", 1);
        return parseBooks(fetchText(url));
    }

    /**
     * Fetches the file list of an item and keeps its original audio tracks.
     * @param identifier the archive identifier of the book.
     * @return the tracks, in track order.
     *
     */
    public final TrackList getTrackList(String identifier) throws ServiceException,RemoteException2,XmlParseException
    {
        // The details answer in JSON maps each file name, with its leading "/", to its info.
        String url = getBaseUrl() + "/details/" + identifier + "?output=json";
        String json = fetchText(url);
        try {
            return new TrackList(identifier, json);
        } catch (ParseException e) {
            throw new XmlParseException("Unreadable file list for " + identifier, e);
        } catch (NumberFormatException e) {
            throw new XmlParseException("Unreadable track or size in the file list of " + identifier, e);
        }
    }

    /**
     * Ends the use of this client.
     */
    public final void finish()
    {
        clearSession();
    }

    // The advanced search, answering in Solr-style XML with the fields BookMetadata reads.
    private static String searchUrl(String q, String sort, int page) throws XmlParseException
    {
        return getBaseUrl() + "/advancedsearch.php?q=" + encode(q)
                + "&fl%5B%5D=identifier&fl%5B%5D=title&fl%5B%5D=creator&fl%5B%5D=description"
                + sort + "&rows=" + ROWS + "&page=" + page + "&output=xml";
    }

    private static String encode(String text) throws XmlParseException
    {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new XmlParseException(e.getMessage());
        }
    }

    // One BookMetadata for each doc element, in document order
    private static List<BookMetadata> parseBooks(String xml) throws XmlParseException
    {
        List<BookMetadata> books = new ArrayList<BookMetadata>(ROWS);
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(xml));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("doc")) {
                    // Leaves the parser on the closing doc tag.
                    books.add(new BookMetadata(parser));
                }
                eventType = parser.next();
            }
        }
        catch (XmlPullParserException xppe) {
            throw new XmlParseException(xppe.getMessage(), xppe);
        }
        catch (IOException ioe) {
            throw new XmlParseException(ioe.getMessage(), ioe);
        }
        return books;
    }

    // The archive needs no headers.
    @Override
    protected final void configureConnection(URLConnection con)
    {
    }
}
