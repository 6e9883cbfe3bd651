package com.draletro.mobile.daisy.listadapters.comparators;

import com.draletro.mobile.daisy.listadapters.ListItem;

import java.util.Comparator;

public final class SizeComparator implements Comparator {

	@Override
	public final int compare(Object obj1, Object obj2) {
		ListItem li1 = (ListItem) obj1;
		ListItem li2 = (ListItem) obj2;

		// Sorts descending, so larger values, that is later download dates, come first.
		return Long.compare(li2.getSize(), li1.getSize());
	}
}
