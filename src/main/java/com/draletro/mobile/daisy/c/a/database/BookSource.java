package com.draletro.mobile.daisy.c.a.database;

/**
 * Where a book came from. The codes are stored in Books, Downloads and Credentials, so they must
 * not change.
 */
public enum BookSource {
	BOOKSHARE(1),
	LIBRIVOX(2),
	NLS(3),
	MANUAL(4);

	private final int code;

	private BookSource(int code) {
		this.code = code;
	}

	public final int getCode() {
		return code;
	}

	/**
	 * An unknown code reads as MANUAL, so that no row is left without a source.
	 */
	public static BookSource fromCode(int code) {
		for (BookSource source : values()) {
			if (source.code == code) return source;
		}
		return MANUAL;
	}
}
