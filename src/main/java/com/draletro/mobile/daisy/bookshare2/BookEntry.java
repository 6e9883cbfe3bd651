/*
 * Holds one search hit: an id and title fixed at construction, a revision, a selection mark, and
 * an edition string whose date is also kept as separate month, day and year numbers.
 */
package com.draletro.mobile.daisy.bookshare2;

import java.io.Serializable;

public final class BookEntry implements Serializable {

	public BookEntry(int id, String title) {
		this.id = id;
		this.title = title;
		this.marked = false;
	}
	
	public final int getMonth() {
		return month;
	}
	
	public final void setEdition(String s) {
		// Expects MMDDYYYY, so "03152010" gives month 3, day 15 and year 2010. The undefined
		// sentinel leaves the edition and all three date fields unchanged.
		if (!s.equals(NO_DATE)) {
			edition = s;
			month = Integer.parseInt(s.substring(0, 2));
			day = Integer.parseInt(s.substring(2, 4));
			year = Integer.parseInt(s.substring(4, 8));
		}
	}
	
	public final int getDay() {
		return day;
	}

	public final int getYear() {
		return year;
	}

	public final String getEdition() {
		return edition;
	}

	public final int getRevision() {
		return revision;
	}

	public final void setRevision(int i) {
		revision = i;
	}

	public final int getId() {
		return id;
	}

	public final String getTitle() {
		return title;
	}

	public final boolean isMarked() {
		return marked;
	}

	public final void setMarked(boolean flag) {
		marked = flag;
	}

	private int month;
	private int day;
	private int year;
	private String edition = NO_DATE;
	private int revision;
	private int id;
	private String title;
	private boolean marked;

	private static final String NO_DATE = "|DATEUNDEF|";
}
