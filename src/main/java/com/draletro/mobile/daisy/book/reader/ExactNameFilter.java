/*
 * Accepts a file only when its name equals the fixed name, ignoring case; used by findFilesByName.
 */
package com.draletro.mobile.daisy.book.reader;

import java.io.File;
import java.io.FilenameFilter;

final class ExactNameFilter implements FilenameFilter {
	
	private final String name;
	
	ExactNameFilter(String name) {
		this.name = name;
	}
	
	public final boolean accept(File dir, String name) {
		return name.equalsIgnoreCase(this.name);
	}
}
