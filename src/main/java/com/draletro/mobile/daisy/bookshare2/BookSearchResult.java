/*
 * Parses a book list reply into BookSummary objects, one per <result> element, through the
 * readResult hook that ApiResponse calls during construction; paging values come from the base
 * class.
 */
package com.draletro.mobile.daisy.bookshare2;

import com.draletro.mobile.daisy.error2.ServiceException;
import com.draletro.mobile.daisy.error2.XmlParseException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The book summary Search Results class.  Represents the result body including the
 * page, numPages, limit, etc.
 *
 */
public final class BookSearchResult extends ApiResponse {

	/**
	 * Must keep no initializer: readResult fills it inside super(xml), and an initializer would
	 * run later and replace the filled list.
	 */
	private List results;

	/**
	 * Returns a list of BookSummary objects which can be used to fetch full details using BookshareClient.getBookDetail.
	 * @return the Book summary list.
	 */
	public final List getResults() {
		// Before any result is parsed this hands back a new empty list on each call, so items
		// added to it are not kept.
		if (results == null) {
			return new ArrayList(1);
		}
		return results;
	}
	
	/**
	 * Contructor
	 *
	 * @param xml the xml text
	 */
	public BookSearchResult(String xml) throws ServiceException,XmlParseException
	{
		super(xml);
	}

	@Override
	protected final void readResult(XmlPullParser parser) throws IOException,XmlPullParserException
	{
		if (results == null) {
			results = new ArrayList(100);
		}
		// Defaults stand for missing elements: -1 for numbers, "" for text, false for flags.
		int id = -1;
		int dtbookSize = -1;
		String title = "";
		String author = "";
		int imageCount = -1;
		boolean freelyAvailable = false;
		boolean availableToDownload = false;
		String isbn13 = "";
		int eventType = parser.next();
		while (eventType != XmlPullParser.END_DOCUMENT) {
	        if (eventType == XmlPullParser.START_TAG) {
	            if (parser.getName().equalsIgnoreCase("id")) {
	                id = readInt(parser);
	            }
	            else if (parser.getName().equalsIgnoreCase("title")) {
	                title = readText(parser);
	            }
	            else if (parser.getName().equalsIgnoreCase("author")) {
	                // A later author element overwrites an earlier one, so only the last author of
	                // a result is kept.
	                author = readText(parser);
	            }
	            else if (parser.getName().equalsIgnoreCase("images")) {
	                imageCount = readInt(parser);
	            }
	            else if (parser.getName().equalsIgnoreCase("isbn13")) {
	                isbn13 = readText(parser);
	            }
	            else if (parser.getName().equalsIgnoreCase("freely-available")) {
	                // Only the value 1 sets the flag; other values leave it false.
	                if (readInt(parser) == 1) {
	                    freelyAvailable = true;
	                }
	            }
	            else if (parser.getName().equalsIgnoreCase("available-to-download")) {
	                if (readInt(parser) == 1) {
	                    availableToDownload = true;
	                }
	            }
	            else if (parser.getName().equalsIgnoreCase("dtbook-size")) {
	                dtbookSize = readInt(parser);
	            }
	        }
	        // Stop at the end of the result tag
	        if (eventType == XmlPullParser.END_TAG) {
	            if (parser.getName().equalsIgnoreCase("result")) {
	            	break;
	            }
	        }
	        eventType = parser.next();
		}
		// Subtitle is always "" here; a summary is still added if the document ends before
		// </result>.
		BookSummary summary = new BookSummary(id,title,author,"",imageCount,freelyAvailable,availableToDownload,dtbookSize,isbn13);
		results.add(summary);
	}

}
