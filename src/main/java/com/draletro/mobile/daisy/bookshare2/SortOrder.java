/*
 * Chooses the order SearchResults.sortBy applies: by edition date or by title.
 */
package com.draletro.mobile.daisy.bookshare2;

public enum SortOrder {
	Date, Name;

	private SortOrder() {
	}
}
