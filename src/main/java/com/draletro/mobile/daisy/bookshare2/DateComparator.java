package com.draletro.mobile.daisy.bookshare2;

import java.util.Comparator;

final class DateComparator implements Comparator {

    @Override
    public final int compare(Object o1, Object o2) {
        BookEntry leftEntry = (BookEntry)o1;
        BookEntry rightEntry = (BookEntry)o2;
        // This is an ordering key, not a day count. For example, 15 March 2010 gives 2010*365 +
        // 3*12 + 15 = 733701.
        int leftOrdinal = leftEntry.getYear() * 365 + leftEntry.getMonth() * 12 + leftEntry.getDay();
        int rightOrdinal = rightEntry.getYear() * 365 + rightEntry.getMonth() * 12 + rightEntry.getDay();
        
        // A larger key returns -1, so newer entries come first. Undated entries have key 0 and
        // sort last.
        if (leftOrdinal > rightOrdinal) {
        	return -1;
        } else if (leftOrdinal == rightOrdinal) {
        	return 0;
        } else {
        	return 1;
        }
    }

    private DateComparator(SearchResults results) {
        owner = results;
    }

    DateComparator(SearchResults results, byte ignored) {
        this(results);
    }

    final SearchResults owner;
}
