/*
 * Parses a paged XML API reply in one pass of a pull parser run from the constructor, so a
 * subclass object is fully read once construction returns. Common values such as status code,
 * page, page count, limit and message text are stored here, while each <result>, <member> and
 * <downloads-remaining> start tag goes to a hook the subclass overrides. Because the hooks run
 * inside super(xml), subclass fields they fill must not have initializers, which would run
 * afterwards and replace them.
 */
package com.draletro.mobile.daisy.bookshare2;

import com.draletro.mobile.daisy.api.XmlReaderHelper;
import com.draletro.mobile.daisy.error2.ServiceException;
import com.draletro.mobile.daisy.error2.XmlParseException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public abstract class ApiResponse extends XmlReaderHelper {

	// Common reponse fields
	protected int statusCode = -1;
	/**
	 * Holds the text of the first <string> inside each <messages> element.
	 */
	private List messages = new ArrayList(2);
	/**
	 * page, numPages and limit keep -1 when their element is missing, empty or not an integer,
	 * since readInt returns -1 then.
	 */
	protected int page = -1;
	protected int numPages = -1;
	protected int limit = -1;

	public ApiResponse(String xml) throws ServiceException,XmlParseException
	{
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(xml));
			int eventType = parser.getEventType();
			// Each hook below consumes events past its start tag; the parser.next() at the loop
			// end resumes from wherever the hook stopped.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (parser.getName().equalsIgnoreCase("status-code")) {
	                    statusCode = readInt(parser);
	                    // A 400 status aborts construction with a ServiceException rather than a
	                    // parse error.
	                    if (statusCode == 400) {
	                        throw new ServiceException("Invalid username/password.  Returned 400 code.");
	                    }
					}
				    if (parser.getName().equalsIgnoreCase("result")) {
				        readResult(parser);
				    }
				    else if (parser.getName().equalsIgnoreCase("member")) {
				        readMember(parser);
				    }
					else if (parser.getName().equalsIgnoreCase("page")) {
						page = readInt(parser);
					}
					else if (parser.getName().equalsIgnoreCase("limit")) {
                        limit = readInt(parser);
                    }
					else if (parser.getName().equalsIgnoreCase("num-pages")) {
	                    numPages = readInt(parser);
	                }
	                else if (parser.getName().equalsIgnoreCase("messages")) {
	                    readMessages(parser);
	                }
	                else if (parser.getName().equalsIgnoreCase("downloads-remaining")) {
	                    readDownloadsRemaining(parser);
	                }
				}
				eventType = parser.next();
			}
		}
		catch (XmlPullParserException xppe) {
			throw new XmlParseException(xppe.getMessage());
		}
		catch (IOException ioe) {
			throw new XmlParseException(ioe.getMessage());
		}
		catch (NullPointerException npe) {
			throw new XmlParseException(npe.getMessage());
		}
	}

	// Hooks for subclasses to read their own elements
	protected abstract void readResult(XmlPullParser parser) throws IOException,XmlPullParserException;
	
	protected void readMember(XmlPullParser parser) throws IOException,XmlPullParserException {}

    protected void readDownloadsRemaining(XmlPullParser parser) throws IOException,XmlPullParserException {}

    private void readMessages(XmlPullParser parser) throws IOException,XmlPullParserException
    {
        boolean string = false;
        // Starts after <messages>, flags the first <string> start tag and keeps the next text
        // event, e.g. <messages><string>OK</string></messages> adds "OK"; it returns at the first
        // </string> or </messages>, so later strings are passed over by the main loop.
        int eventType = parser.next();
        while (eventType != XmlPullParser.END_DOCUMENT) {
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
                    messages.add(parser.getText());
                    return;
                }
            }
            eventType = parser.next();
        }
    }

    public final int getPage() {
		return page;
	}

	
	public final int getNumPages() {
	    return numPages;
	}

	
}
