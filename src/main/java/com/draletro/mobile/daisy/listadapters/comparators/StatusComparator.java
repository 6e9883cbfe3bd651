/*
 * Orders list items by the sort order of their book source, lowest first.
 */
package com.draletro.mobile.daisy.listadapters.comparators;

import com.draletro.mobile.daisy.listadapters.ListItem;

import java.util.Comparator;

public final class StatusComparator implements Comparator {

	@Override
	public final int compare(Object obj1, Object obj2) {
		ListItem li1 = (ListItem) obj1;
		ListItem li2 = (ListItem) obj2;

		// Downloads and book records both report a source, so a mixed list sorts in one order.
		return (li1.getState().getSortOrder() - li2.getState().getSortOrder());
	}
}
