/*
 * Builds one book's full detail record from a book/id XML reply, starting from the values already
 * known in its BookSummary. The constructor copies the summary's fields, then walks the XML once
 * with a pull parser, letting title, ISBN, free availability and DTBook size from the XML
 * overwrite the copied ones, while download availability and image count come only from the
 * summary. Getters then combine parsed fields, joining authors and choosing between the two
 * synopses.
 */
package com.draletro.mobile.daisy.bookshare2;

import com.draletro.mobile.daisy.error2.BookNotFoundException;
import com.draletro.mobile.daisy.error2.XmlParseException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The book Detail class.
 *
 */
public final class BookDetail {
    
    /**
     * Text of the first <string> inside <messages>, or null if none was read.
     */
    private String message;
    private boolean brf; // braille
    private boolean daisy;
    /**
     * Stays 0 if the reply has no content-id element, and is -1 if its text is not a number.
     */
    private int contentId;
    /**
     * Created on the first author element, so it stays null for a book with none.
     */
    private List authors;
    private String language;
    private Date publishDate;
    private Date copyrightDate;
    private String briefSynopsis;
    private String completeSynopsis;
    private String bookshareId;
    private String isbn13;
    private String title;
    private String quality;
	private boolean availableToDownload;    
	private boolean freelyAvailable;
	private int imageCount;
	private int dtbookSize = 0; 

	/**
	 * Constructor.
	 */    
	public BookDetail(String xml,BookSummary summary)throws BookNotFoundException,XmlParseException
	{
		// summary must be non-null; its values are defaults that matching XML elements below
		// replace.
		availableToDownload = summary.isAvailableToDownload();
		title = summary.getTitle();
		dtbookSize = summary.getDtbookSize();
		imageCount = summary.getImageCount();
		freelyAvailable = summary.isFreelyAvailable();
		isbn13 = summary.getIsbn13();
		try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
			xpp.setInput( new StringReader ( xml ) );
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if(eventType == XmlPullParser.START_TAG) {
					if (xpp.getName().equalsIgnoreCase("status-code")) {
						int code = readInt(xpp);
						// A status code of 0 is reported as BookNotFoundException, ending
						// construction.
						if (code == 0) {
							throw new BookNotFoundException("Book not found.");
						}
					}
					else if (xpp.getName().equalsIgnoreCase("content-id")) {
						contentId = readInt(xpp);
					}
					else if (xpp.getName().equalsIgnoreCase("daisy")) {
						// Only an exact 1 counts as true; missing text or any other number gives
						// false.
						daisy = (readInt(xpp) == 1);
					}
					else if (xpp.getName().equalsIgnoreCase("brf")) {
						brf = (readInt(xpp) == 1);
					}
					else if (xpp.getName().equalsIgnoreCase("author")) {
						if (authors == null) {
							authors = new ArrayList(3);
						}
						// Each author element appends one name; an empty element adds an empty
						// string.
						authors.add( readText(xpp) );
					}
					else if (xpp.getName().equalsIgnoreCase("title")) {
						title = readText(xpp);
					}
					
					else if (xpp.getName().equalsIgnoreCase("publish-date")) {
						String date = readText(xpp);
						try {
							publishDate = DateParser.parseDate(date);
						}
						catch (IllegalArgumentException iae) {
							// leave as null
						}
					}
					
					else if (xpp.getName().equalsIgnoreCase("isbn13")) {
						isbn13 = readText(xpp);
					}
					
					else if (xpp.getName().equalsIgnoreCase("copyright")) {
						String date = readText(xpp);
						try {
							copyrightDate = DateParser.parseDate(date);
						}
						catch (IllegalArgumentException iae) {
							// leave as null
						}
					}
					
					else if (xpp.getName().equalsIgnoreCase("messages")) {
						readMessages(xpp);
					}
					
					else if (xpp.getName().equalsIgnoreCase("language")) {
						language = readText(xpp);
					}

					else if (xpp.getName().equalsIgnoreCase("brief-synopsis")) {
						briefSynopsis = readText(xpp);
					}

					else if (xpp.getName().equalsIgnoreCase("complete-synopsis")) {
						completeSynopsis = readText(xpp);
					}

					else if (xpp.getName().equalsIgnoreCase("bookshare-id")) {
						bookshareId = readText(xpp);
					}

					else if (xpp.getName().equalsIgnoreCase("quality")) {
						quality = readText(xpp);
					}
					else if (xpp.getName().equalsIgnoreCase("freely-available")) {
						freelyAvailable = (readInt(xpp) == 1);
					}
					else if (xpp.getName().equalsIgnoreCase("dtbook-size")) {
						dtbookSize = readInt(xpp);
					}
				}
				eventType = xpp.next();
			}
		}
		catch (XmlPullParserException xppe) {
        	throw new XmlParseException(xppe.getMessage());
		}
		catch (IOException ioe) {
        	throw new XmlParseException(ioe.getMessage());
		}
	}

	/**
	 * Same rules as XmlReaderHelper.readInt: advances one event and returns the parsed text, or -1
	 * if that event is not text or not an integer, e.g. <dtbook-size/> gives -1.
	 */
	private static int readInt(XmlPullParser parser) throws IOException,XmlPullParserException
	{
	    if (parser.next() == XmlPullParser.TEXT) {
	        try {
	            return Integer.parseInt(parser.getText());
	        }
	        catch (NumberFormatException nfe) {
	            // Just return -1
	        }
	    }
	    return -1;
	}
	
	// Get the text of an xml tag
	private static String readText(XmlPullParser parser) throws IOException,XmlPullParserException
	{
	    // An empty element yields "", not null, since the next event is its end tag.
	    String result = "";
	    if (parser.next() == XmlPullParser.TEXT) {
	        result = parser.getText();
	    }
	    return result;
	}
	
	/**
	 * Works like ApiResponse.readMessages but keeps the text in a single field; the first <string>
	 * text found ends the scan.
	 */
	private void readMessages(XmlPullParser parser) throws IOException,XmlPullParserException
	{
	    boolean string = false;
	    int eventType = parser.next();
	    while (eventType != XmlPullParser.END_DOCUMENT) {
	    	if (eventType != XmlPullParser.START_DOCUMENT) {
		        if (eventType == XmlPullParser.START_TAG) {
		            if (parser.getName().equalsIgnoreCase("string")) {
		                string = true;
		            }
		        }
		        else if (eventType == XmlPullParser.END_TAG) {
		            if (parser.getName().equalsIgnoreCase("messages") || parser.getName().equalsIgnoreCase("string")) {
		                return;
		            }
		        }
		        else if (eventType == XmlPullParser.TEXT) {
		            if (string) {
		                message = parser.getText();
		                return;
		            }
		        }
	    	}
	        eventType = parser.next();
	    }
	}

	/**
	 * Returns the Bookshare book id, which can be used with BookshareClient methods.
	 * @return the book id.
	 */
	public final int getContentId() {
		return contentId;
	}

	/**
	 * Returns the title.
	 * @return the title.
	 */    
	public final String getTitle() {
		return title;
	}
	
	/**
	 * Returns the author.
	 * @return  the author.
	 */    
	public final String getAuthors() {
		// Joins names with a comma and no space, e.g. ["A","B"] gives "A,B"; null when no author
		// was read.
		String authorString;
		if (authors != null) {
			int len = authors.size();
			if (len == 0) {
				authorString = null;
			}
			else {
				// Join the authors with commas
				StringBuilder s = new StringBuilder();
				s.append( (String)authors.get(0) );
				for (int i=1; i<len; i=i+1) {
					s.append(",").append( (String)authors.get(i) );
				}
				authorString = s.toString();
			}
		}
		else {
			authorString = null;
		}
		return authorString;
	}
	
	public final String getIsbn13() {
		return isbn13;
	}
    
    /**
     * The language of this book.
     * @return the language.
	 */
	public final String getLanguage() {
		return language;
	}

    public final String getSynopsis() {
		String synopsis;
		// Prefers a non-empty complete synopsis; an empty one, as readText returns for
		// <complete-synopsis/>, falls back to the brief synopsis, which may itself be empty; with
		// neither read, the result is "".
		if ((completeSynopsis != null) && (!completeSynopsis.equalsIgnoreCase(""))) {
			synopsis = completeSynopsis;
		}
		else if (briefSynopsis != null) {
			synopsis = briefSynopsis;
		}
		else {
			synopsis = "";
		}
		return synopsis;
    }
    
    public final String getQuality() {
    	return quality;
    }
    
    public final boolean isAvailableToDownload() {
    	return availableToDownload;
    }
}
