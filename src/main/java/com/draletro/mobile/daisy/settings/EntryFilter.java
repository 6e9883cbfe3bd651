package com.draletro.mobile.daisy.settings;

import java.io.File;
import java.io.FilenameFilter;

/** Filter to allow only folders to be seen in the folder chooser. */
final class EntryFilter implements FilenameFilter {
	final FolderSelectPreference preference;

	/**
	 * Creates an <code>EntryFilter</code>.
	 * 
	 * @param pref
	 *            the preference using this filter
	 */
	EntryFilter(FolderSelectPreference pref) {
		preference = pref;
	}

	/**
	 * Accepts all non-hidden directories.
	 * 
	 * @param dir
	 *            the directory in which the file is found
	 * @param name
	 *            the name of the file
	 * @return whether or not to accept the file
	 */
	@Override
	public boolean accept(File dir, String name) {
		File file = new File(dir, name);
		return file.isDirectory() && !file.isHidden();
	}
}
