/*
 * Builds a book's metadata from an XML pull parser. It reads string elements whose first attribute
 * names the title, description or identifier, plus an array of creator strings, and stops at the
 * closing doc element. The constructor drives the parser and hands each creator array to
 * parseCreators, which consumes events up to that array's end so the outer loop resumes after it.
 * Getters expose the fields, with the creators joined into one comma-separated string.
 */
package com.draletro.mobile.daisy.api.archive;

import com.draletro.mobile.daisy.api.XmlReaderHelper;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class BookMetadata extends XmlReaderHelper implements Serializable {

    private String title;
    private String description;
    private List creators = new ArrayList(5);
    private String identifier="";

    public BookMetadata(XmlPullParser p) throws IOException, XmlPullParserException {
        // Only the first attribute of each element is checked. The loop ends at the document end
        // or at the closing doc tag, whichever comes first.
        for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
            if (p.getEventType() == XmlPullParser.START_TAG) {
                if (p.getName().equalsIgnoreCase("str") && p.getAttributeCount() > 0 && p.getAttributeValue(0).equals("title")) {
                    title = readText(p);
                } else if (p.getName().equalsIgnoreCase("arr") && p.getAttributeCount() > 0 && p.getAttributeValue(0).equals("creator")) {
                    parseCreators(p);
                } else if (p.getName().equalsIgnoreCase("str") && p.getAttributeCount() > 0 && p.getAttributeValue(0).equalsIgnoreCase("description")) {
                    description = readText(p);
                } else if (p.getName().equalsIgnoreCase("str") && p.getAttributeCount() > 0 && p.getAttributeValue(0).equalsIgnoreCase("identifier")) {
                    this.identifier = this.readText(p);
                }
            }
            if (p.getEventType() == XmlPullParser.END_TAG && p.getName().equalsIgnoreCase("doc")) {
                break;
            }
        }
    }

    private void parseCreators(XmlPullParser pp) throws IOException, XmlPullParserException {
        for (int e = pp.getEventType(); e != XmlPullParser.END_DOCUMENT; e = pp.next()) {
            if (pp.getEventType() == XmlPullParser.START_TAG && pp.getName().equalsIgnoreCase("str")) {
                // Steps onto the event after the str start tag and takes its text as one creator
                // name.
                pp.next();
                creators.add(pp.getText());
            }
            if (pp.getEventType() == XmlPullParser.END_TAG && pp.getName().equalsIgnoreCase("arr")) {
                break;
            }
        }
    }

    public final String toString() {
        // The identifier defaults to empty, so a book without one prints as "() " followed by the
        // title.
        return "(" + identifier + ") " + title;
    }

    public final String getTitle() {
        return title;
    }

    public final String getCreators() {
        if (creators.size() == 0) {
            return "";
        }

        StringBuilder stringBuilder = new StringBuilder();
        Iterator iterator = creators.iterator();

        while (iterator.hasNext()) {
            stringBuilder.append((String) iterator.next()).append(", ");
        }
        // Drops the trailing separator: creators A and B build "A, B, " and become "A, B".
        stringBuilder.delete(stringBuilder.length() - 2, stringBuilder.length());
        return stringBuilder.toString();
    }

    public final String getDescription() {
        return description;
    }

    public final String getIdentifier() {
        return identifier;
    }
}
