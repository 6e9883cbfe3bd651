package com.draletro.mobile.daisy.listadapters.comparators;

/**
 * Sort order of the library. The values are those of the sortTypeValues array, in the order of
 * sort_options.
 */
public enum SortType {
	TITLE(0),
	AUTHOR(1),
	DOWNLOAD_DATE(2),
	SOURCE(3);

	private final int value;

	private SortType(int value) {
		this.value = value;
	}

	public final int getValue() {
		return value;
	}

	/**
	 * An unknown value reads as TITLE, so the library always has a comparator.
	 */
	public static SortType fromValue(int value) {
		for (SortType type : values()) {
			if (type.value == value) return type;
		}
		return TITLE;
	}
}
