/*
 * Collects category names from a category list reply, taking the text of the first <name> inside
 * each <result> through the readResult hook ApiResponse calls while constructing.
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
 * The Category List class.
 * The name of a category should be used with BookshareClient.searchBooksByCategory().
 *
 */
public final class CategoryList extends ApiResponse {
    
    /**
     * Must stay without an initializer: readResult fills it during super(xml); it is null when the
     * reply holds no result element.
     */
    private List categories;
    
    /**
     * Constructor.
     */
    public CategoryList(String xml)throws ServiceException,XmlParseException
    {
        super(xml);
    }

    /**
     * Returns the category list.
     * @return the category list.
     */
    public final List getCategories()
    {
        // Unlike the other list replies this may return null, when no result was parsed.
        return categories;
    }
    
    @Override
    protected final void readResult(XmlPullParser parser) throws IOException,XmlPullParserException
    {
        if (categories == null) {
            categories = new ArrayList(50);
        }
        boolean name = false;
        // Returns after the first name text, at </name>, or at </result>, e.g.
        // <result><name>Fiction</name></result> adds "Fiction"; an empty <name/> adds nothing.
        int eventType = parser.next();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equalsIgnoreCase("name")) {
                    name = true;
                }
            }
            else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equalsIgnoreCase("result") || parser.getName().equalsIgnoreCase("name")) {
                    return;
                }
            }
            else if (eventType == XmlPullParser.TEXT) {
                if (name) {
                    categories.add(parser.getText());
                    return;
                }
            }
            eventType = parser.next();
        }
    }


}
