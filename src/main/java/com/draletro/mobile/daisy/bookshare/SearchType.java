package com.draletro.mobile.daisy.bookshare;

/**
 * The kind of listing a screen asks for. It travels between activities as the int extra
 * "searchType", so each value must stay distinct. No kind uses 0, the value a missing extra reads
 * as.
 */
public enum SearchType {
	Popular(1),
	Latest(2),
	Search_TitleAuthor(3),
	Search_TitleAuthor_Voice(4),
	Categories(5),
	Periodicals(6),
	Favorite_Periodicals(7);

	private final int value;

	private SearchType(int value) {
		this.value = value;
	}

	public final int getValue() {
		return value;
	}

	/**
	 * Returns null for a value no kind has, such as the 0 of a missing extra.
	 */
	public static SearchType fromValue(int value) {
		for (SearchType type : values()) {
			if (type.value == value) return type;
		}
		return null;
	}
}
