package com.draletro.mobile.daisy.listadapters;

import com.draletro.mobile.daisy.navigation.TextLabel;

/**
 * One row of the navigation lists: the link it jumps to, its label text, its index badge number,
 * its depth in the tree and how many rows sit directly below it.
 */
public final class NavigationRow {
	/** Label text; read directly by NavigationAdapter. */
	final String title;
	private final String href;
	private final int index;
	private final int level;
	private final int childCount;

	/**
	 * A point without a label gets an empty title.
	 */
	public NavigationRow(String href, TextLabel label, int index, int level, int childCount) {
		this.href = href;
		this.title = label == null ? "" : label.toString();
		this.index = index;
		this.level = level;
		this.childCount = childCount;
	}

	public String getHref() {
		return href;
	}

	public int getIndex() {
		return index;
	}

	public int getLevel() {
		return level;
	}

	public int getChildCount() {
		return childCount;
	}

	/**
	 * The title, so the page list's text filter matches what the row shows.
	 */
	@Override
	public String toString() {
		return title;
	}
}
