/*
 * Maps app-facing names to string resource ids from the generated R class; each value is an id, so
 * the text itself must be fetched through a Context or Resources.
 */
package com.draletro.mobile.daisy;

/**
 * String resources. Each field aliases the generated R value.
 */
public final class Strings {
	public static final int bookAlreadyDownloaded = R.string.bookAlreadyDownloaded;
	public static final int bookExists = R.string.bookExists;
	public static final int loading = R.string.loading;
	public static final int noNextSection = R.string.noNextSection;
	public static final int noPreviousSection = R.string.noPreviousSection;
	public static final int notAvailable = R.string.notAvailable;
}
