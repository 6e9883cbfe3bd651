/*
 * Matches names against an upper-case pattern: "*.ext" accepts any name ending in that extension,
 * and any other pattern must equal the whole name.
 */
package com.draletro.mobile.daisy.book.reader;

import java.io.File;
import java.io.FilenameFilter;

final class FileNameFilter implements FilenameFilter {
	
	private final String pattern;
	
	FileNameFilter(String pattern) {
		this.pattern = pattern;
	}
	
	public final boolean accept(File dir, String name) {
		if(pattern.startsWith("*.")){
			//We are looking to match an extension
			String extension = pattern.substring(2);
			// The pattern must already be upper case, as findFiles makes it. For example, "*.OPF"
			// keeps "OPF" and accepts "Book.opf".
			return name.toUpperCase().endsWith(extension);
		}else{
			return name.toUpperCase().equals(pattern);
		}
	}
}
