package com.draletro.mobile.daisy;

import java.io.File;
import java.io.FilenameFilter;

/** Filter to allow only directories and book files to be seen in the file explorer. */
final class BookFileFilter implements FilenameFilter {
	final FileExplorerActivity explorerActivity;

	/**
	 * Creates a <code>BookFileFilter</code>.
	 * 
	 * @param activity
	 *            the activity using this text filter
	 */
	BookFileFilter(FileExplorerActivity activity) {
		explorerActivity = activity;
	}

	/**
	 * Accepts all non-hidden directories and non-hidden files that end with
	 * ".opf" or are named "ncc.html".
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
		if (file.isDirectory() && !file.isHidden()) {
			return true;
		}
		else if (file.isFile() && !file.isHidden()) {
			// Lowercasing first lets ".OPF" match too. ncc.html matches in any case.
			String pdf = file.getName().toLowerCase();
			if (pdf.endsWith(".opf") || pdf.equalsIgnoreCase("ncc.html")) { return true; }
			return false;
		}
		else {
			// Hidden entries and paths that are neither file nor directory, such as missing ones,
			// are rejected.
			return false;
		}
	}
}
