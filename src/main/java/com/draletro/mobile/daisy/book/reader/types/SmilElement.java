package com.draletro.mobile.daisy.book.reader.types;

/**
 * Kind of an NCX page target, from its type attribute.
 */
public enum SmilElement {
	front,
	normal,
	special;

	/**
	 * A missing or unknown type reads as normal.
	 */
	public static SmilElement fromType(String type) {
		for (SmilElement element : values()) {
			if (element.name().equalsIgnoreCase(type)) return element;
		}
		return normal;
	}
}
