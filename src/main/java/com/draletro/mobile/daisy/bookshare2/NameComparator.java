/*
 * Orders BookEntry objects by title for SearchResults.sortBy with SortOrder.Name. It uses
 * case-sensitive String.compareTo, so "Zoo" sorts before "apple".
 */
package com.draletro.mobile.daisy.bookshare2;

import java.util.Comparator;

final class NameComparator implements Comparator {
	@Override
	public final int compare(Object o1, Object o2) {
		BookEntry leftEntry = (BookEntry) o1;
		BookEntry rightEntry = (BookEntry) o2;
		String leftTitle = leftEntry.getTitle();
		String rightTitle = rightEntry.getTitle();
		return leftTitle.compareTo(rightTitle);
	}

	private NameComparator(SearchResults results) {
		owner = results;
	}

	NameComparator(SearchResults results, byte ignored) {
		this(results);
	}

	final SearchResults owner;
}
