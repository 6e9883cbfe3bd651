package com.draletro.mobile.daisy.bookshare2;

import java.util.Comparator;

final class DateComparator implements Comparator {

    @Override
    public final int compare(Object o1, Object o2) {
        BookEntry leftEntry = (BookEntry)o1;
        BookEntry rightEntry = (BookEntry)o2;
        // This is an ordering key, not a day count. Months weigh 31 and years 12*31 = 372, so no
        // day outweighs the next month and no month the next year. For example, 15 March 2010
        // gives 2010*372 + 3*31 + 15 = 747828.
        int leftOrdinal = leftEntry.getYear() * 372 + leftEntry.getMonth() * 31 + leftEntry.getDay();
        int rightOrdinal = rightEntry.getYear() * 372 + rightEntry.getMonth() * 31 + rightEntry.getDay();
        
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
