package com.draletro.mobile.daisy.listadapters.comparators;

import com.draletro.mobile.daisy.listadapters.ListItem;

import java.util.Comparator;

public final class SizeComparator implements Comparator {

	@Override
	public final int compare(Object obj1, Object obj2) {
		ListItem li1 = (ListItem) obj1;
		ListItem li2 = (ListItem) obj2;

		// Negating the difference sorts descending, so larger values, that is later download
		// dates, come first.
		return ((int) (li1.getSize() - li2.getSize()) * -1);
	}
}
