package com.draletro.mobile.daisy.c.a.database;

/**
 * Format of a book, stored as book_type. The code is also the version that selects the reader of
 * the book's navigation file.
 */
public enum DaisyFormat {
	DAISY202(2),
	DAISY3(3),
	DAISY3_ENCRYPTED(4);

	private final int code;

	private DaisyFormat(int code) {
		this.code = code;
	}

	public final int getCode() {
		return code;
	}

	public static DaisyFormat fromValue(int code) {
		for (DaisyFormat format : values()) {
			if (format.code == code) return format;
		}
		return null;
	}
}
