/*
 * Collects BookEntry objects from a search response. Each readResult call consumes one result
 * element and appends one entry to a list that persists across calls. sortBy reorders that list in
 * place, newest edition first through DateComparator or by title through NameComparator.
 */
package com.draletro.mobile.daisy.bookshare2;

import com.draletro.mobile.daisy.error2.ServiceException;
import com.draletro.mobile.daisy.error2.XmlParseException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class SearchResults extends ApiResponse {

	/**
	 * Returns the live list, so changes made by the caller affect later sorts. A response without
	 * results gets an empty list that is kept, so entries the caller adds to it are not lost.
	 */
	public final List getResults() {
		if (results == null)
			results = new ArrayList(1);
		return results;
	}

	@SuppressWarnings("unchecked")
	public SearchResults(String xml) throws ServiceException, XmlParseException {
		super(xml);
	}

	/**
	 * Sorts in place.
	 */
	public final void sortBy(SortOrder sortOrder) {
		if (sortOrder == SortOrder.Date) {
			Collections.sort(getResults(), new DateComparator(this, (byte) 0));
		} else if (sortOrder == SortOrder.Name) {
			Collections.sort(getResults(), new NameComparator(this, (byte) 0));
		}
	}

	@Override
	protected final void readResult(XmlPullParser xpp) throws IOException,
			XmlPullParserException {
		String title = "";
		// This is the same sentinel BookEntry uses, so a result without an edition keeps zero date
		// fields.
		String edition = "|DATEUNDEF|";
		int revision = -1;
		int id = -1;

		if (results == null)
			results = new ArrayList(100);

		for (int eventType = xpp.next(); eventType != XmlPullParser.END_DOCUMENT; eventType = xpp
				.next()) {
			if (eventType == XmlPullParser.START_TAG) {
				if (xpp.getName().equalsIgnoreCase("id"))
					id = readInt(xpp);
				else if (xpp.getName().equalsIgnoreCase("title"))
					title = readText(xpp);
				else if (xpp.getName().equalsIgnoreCase("edition"))
					edition = readText(xpp);
				else if (xpp.getName().equalsIgnoreCase("revision"))
					revision = readInt(xpp);
			}
			// Stopping at the end of this result leaves any following results for the next call.
			if (eventType == XmlPullParser.END_TAG
					&& xpp.getName().equalsIgnoreCase("result"))
				break;
		}

		// An entry is appended even when no fields were found, with id -1 and an empty title.
		BookEntry entry = new BookEntry(id, title);
		entry.setRevision(revision);
		entry.setEdition(edition);
		results.add(entry);
	}

	private List results;
}
