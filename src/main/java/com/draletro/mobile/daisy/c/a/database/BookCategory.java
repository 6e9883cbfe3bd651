package com.draletro.mobile.daisy.c.a.database;

import java.util.EnumSet;

/**
 * Bit flags kept in the book_tags column of Downloads and Books. UNKNOWN has no bit.
 */
public enum BookCategory {
	UNKNOWN(0),
	HAS_TEXT(1),
	HAS_IMAGES(2),
	IS_PERIODICAL(4);

	private final int id;

	private BookCategory(int id) {
		this.id = id;
	}

	public final int getId() {
		return id;
	}

	public static EnumSet<BookCategory> fromTags(int tags) {
		EnumSet<BookCategory> set = EnumSet.noneOf(BookCategory.class);
		for (BookCategory category : values()) {
			if ((tags & category.id) != 0) set.add(category);
		}
		return set;
	}
}
