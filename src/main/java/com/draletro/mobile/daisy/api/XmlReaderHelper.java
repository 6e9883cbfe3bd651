package com.draletro.mobile.daisy.api;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The XML reader class, used for reading XML based API.
 */
public class XmlReaderHelper {

    /**
     * Advances one event and parses it as an int. Returns -1 when that event is not text or the
     * text is not a number, so -1 also means missing.
     */
    protected static int readInt(XmlPullParser parser) throws IOException,XmlPullParserException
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
    protected static String readText(XmlPullParser parser) throws IOException,XmlPullParserException
    {
        // An empty tag, or one whose first child is an element, gives an empty string and never
        // null.
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
        }
        return result;
    }

}
