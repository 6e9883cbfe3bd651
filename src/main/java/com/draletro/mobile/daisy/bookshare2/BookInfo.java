/*
 * Parses a book-details XML document in one pass of a namespace-aware pull parser, storing each
 * known element's value as it is met. A status-code of 0 stops parsing with BookNotFoundException,
 * and parser or I/O errors become XmlParseException carrying only the message. Helpers read
 * numbers and text from the event right after each start tag, and the messages element is handed
 * to a sub-scan that keeps the first string. Only the content id and the daisy flag have getters.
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

public final class BookInfo {
    
    @SuppressWarnings("unchecked")
    public BookInfo(String xml) throws BookNotFoundException, XmlParseException {
        // Created before parsing because each category element appends to it.
        categories = new ArrayList<String>(2);
        
        pullParseXml(xml);
    }
    
    public final int getContentId() {
    	return contentId;
    }
    
    public final boolean isDaisy() {
    	return daisy;
    }
    
    private void pullParseXml(String xml) throws BookNotFoundException, XmlParseException {
	    try {
	        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
	        factory.setNamespaceAware(true);
	        XmlPullParser xpp = factory.newPullParser();

	        StringReader stringReader = new StringReader(xml);
	        xpp.setInput(stringReader);
	        int eventType = xpp.getEventType();

	        while (eventType != XmlPullParser.END_DOCUMENT) {
	        	if (eventType == XmlPullParser.START_TAG) {
	        		if (xpp.getName().equalsIgnoreCase("status-code")) {
	        			// readInt gives -1 for missing or non-numeric text, so only an explicit 0
	        			// means not found. Fields met earlier in the document are already set when
	        			// this throws.
	        			if (readInt(xpp) == 0) 
	        				throw new BookNotFoundException("Book not found.");
	        		} else if (xpp.getName().equalsIgnoreCase("content-id")) {
	        			contentId = readInt(xpp);
	        		} else if (xpp.getName().equalsIgnoreCase("daisy")) {
	        			// Any value but 1, including -1 for unreadable text, yields false.
	        			daisy = (readInt(xpp) == 1);
	        		} else if (xpp.getName().equalsIgnoreCase("brf")) {
	        			brf = (readInt(xpp) == 1);
	        		} else if (xpp.getName().equalsIgnoreCase("title")) {
	        			title = readText(xpp);
	        		} else if (xpp.getName().equalsIgnoreCase("edition")) {
	        			String dateString = readText(xpp);
	        			try {
	        				// DateParser accepts 4, 6 or 8 digit dates, so "2010" becomes 1
	        				// January 2010.
	        				edition = DateParser.parseDate(dateString);
	        			} catch (IllegalArgumentException ex) {
	        				// a malformed edition date leaves the edition unset
	        			}
	        		} else if (xpp.getName().equalsIgnoreCase("revision")) {
	        			revision = readInt(xpp);
	        		} else if (xpp.getName().equalsIgnoreCase("revision-time")) {
	        			revisionTime = readInt(xpp);
	        		} else if (xpp.getName().equalsIgnoreCase("images")) {
	        			images = readInt(xpp);
	        		} else if (xpp.getName().equalsIgnoreCase("category")) {
	        			categories.add(readText(xpp));
	        		} else if (xpp.getName().equalsIgnoreCase("messages")) {
	        			readMessages(xpp);
	        		}
	        	} 
	        	eventType = xpp.next();
	        }
	    } catch (XmlPullParserException ex) {
	    	throw new XmlParseException(ex.getMessage());
	    }  catch (IOException ex) {
	    	throw new XmlParseException(ex.getMessage());
	    }
    }
    
    /**
     * Looks only at the event right after the start tag. An empty element, or text that parseInt
     * rejects such as " 12" with spaces, gives -1, while "12" gives 12.
     */
    private static int readInt(XmlPullParser xpp) throws IOException, XmlPullParserException {
    	int id;
        if (xpp.next() == xpp.TEXT) {
        	try {
        		id = Integer.parseInt(xpp.getText());
        	} catch (NumberFormatException ex) {
        		id = -1;
        	}
        } else {
        	id = -1;
        }
        return id;
    }
      
    /**
     * An empty element yields the empty string rather than null.
     */
    private static String readText(XmlPullParser xpp) throws IOException, XmlPullParserException {
    	String text;
        if (xpp.next() == xpp.TEXT) {
        	text = xpp.getText();
        } else {
        	text = "";
        }
        return text;
    }
    
    /**
     * Scans from the messages start tag and stops at the first text inside a string element, or at
     * the end of a string or messages element. At most the first string's text is kept.
     */
    private void readMessages(XmlPullParser xpp) throws IOException, XmlPullParserException {
        int eventType;
        boolean isString = false;
        
        eventType = xpp.next();

        while (eventType != XmlPullParser.END_DOCUMENT) {
	        if (eventType == xpp.START_TAG) {
	        	if (xpp.getName().equalsIgnoreCase("string")) {
	            	isString = true;	            	
	            } 
	        } else if (eventType == xpp.END_TAG) {
	        	if (xpp.getName().equalsIgnoreCase("messages") ||
	        		xpp.getName().equalsIgnoreCase("string")) {
	        		break;
	        	}
	        } else if (eventType == xpp.TEXT) {
	        	if (isString) {
	        		message = xpp.getText();
	        		break;
	        	}
	        }
        	eventType = xpp.next();
        } 
    }
    
    private int contentId;
    private boolean brf;
    private boolean daisy;
    private String title;
    private Date edition;
    private int revision;
    private int revisionTime;
    private int images;
    private List categories; // string
    private String message;
}
