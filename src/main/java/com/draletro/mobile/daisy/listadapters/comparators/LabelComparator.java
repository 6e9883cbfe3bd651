/*
 * Orders list items by the text shown as their subtitle, ascending.
 */
package com.draletro.mobile.daisy.listadapters.comparators;

import com.draletro.mobile.daisy.listadapters.ListItem;

import java.util.Comparator;

public final class LabelComparator implements Comparator {

	@Override
	public final int compare(Object obj1, Object obj2) {
		ListItem li1 = (ListItem) obj1;
		ListItem li2 = (ListItem) obj2;

		// A subtitle is a download's status, a periodical's date or a book's author, and the
		// comparison is case-sensitive.
		return (li1.getSubtitle().compareTo(li2.getSubtitle()));
	}
}
