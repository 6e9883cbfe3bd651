package com.draletro.mobile.daisy.c.a.database;

import com.draletro.mobile.daisy.AppConstants;

/**
 * Where a book came from. The codes are stored in Books, Downloads and Credentials, so they must
 * not change.
 */
public enum BookSource {
	BOOKSHARE(1, AppConstants.bookshareIcon),
	LIBRIVOX(2, AppConstants.librivoxIcon),
	NLS(3, AppConstants.listIconFirst),
	MANUAL(4, AppConstants.manualTransferIcon);

	private final int code;
	private final int iconRes;

	private BookSource(int code, int iconRes) {
		this.code = code;
		this.iconRes = iconRes;
	}

	/**
	 * The library's list icon for books of this source.
	 */
	public final int getIconRes() {
		return iconRes;
	}

	/**
	 * Position when the library is sorted by source: the declaration order.
	 */
	public final int getSortOrder() {
		return ordinal();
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
