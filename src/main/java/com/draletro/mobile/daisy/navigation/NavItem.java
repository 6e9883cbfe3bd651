/*
 * Base record for navigation entries: an id, a numeric offset, an href, a title and a label.
 */
package com.draletro.mobile.daisy.navigation;

public class NavItem {

	protected final int index = -1;
	protected String id;
	protected int offset;
	protected String title;
	protected TextLabel label;
	protected String href;

	public NavItem(String id, String offset, String href) {
		this.id = id;
		this.offset = parseIntOrDefault(offset);
		this.href = href;
	}

	public final String getTitle() {
		return this.title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final TextLabel getLabel() {
		return this.label;
	}

	public final void setLabel(TextLabel label) {
		this.label = label;
	}

	/**
	 * Returns -1 for null, empty, blank or non-numeric text. The text is trimmed first, so " 12 "
	 * gives 12 and "   " gives -1.
	 */
	protected static int parseIntOrDefault(String value) {
		int intValue = -1;
		// default value
		if (value != null && !value.equals("")) {
			try {
				intValue = Integer.parseInt(value.trim());
			} catch (NumberFormatException e) {
			}
		}
		return intValue;
	}
}
