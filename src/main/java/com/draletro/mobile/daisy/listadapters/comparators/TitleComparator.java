/*
 * Orders list items by title, ascending.
 */
package com.draletro.mobile.daisy.listadapters.comparators;

import com.draletro.mobile.daisy.listadapters.ListItem;

import java.util.Comparator;

public final class TitleComparator implements Comparator {

	@Override
	public final int compare(Object obj1, Object obj2) {
		ListItem li1 = (ListItem) obj1;
		ListItem li2 = (ListItem) obj2;

		// The comparison is case-sensitive, so "Zebra" sorts before "apple" because uppercase
		// letters have lower codes.
		return (li1.getTitle().compareTo(li2.getTitle()));
	}
}
