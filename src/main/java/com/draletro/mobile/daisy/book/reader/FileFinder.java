/*
 * Searches a directory and all of its subdirectories for files accepted by a name filter.
 * findFiles upper-cases the pattern for FileNameFilter and asks for an early stop, while
 * findFilesByName matches one exact name and collects every hit.
 */
package com.draletro.mobile.daisy.book.reader;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;

public final class FileFinder {
	
	
	public static File[] findFiles(String dir, String pattern) {
		File directory = new File(dir);
		pattern = pattern.toUpperCase();
		File results[] = filterFiles(directory, new FileNameFilter(pattern), true);
		return results;
	}
	
	public static File[] findFilesByName(File dir, String name) {
		return filterFiles(dir, new ExactNameFilter(name), false);
	}
	
	private static File[] filterFiles(File dir,FilenameFilter filter, boolean oneResultOnly) {
		Collection files = collectFiles(dir, filter, true, oneResultOnly);
		
		File results[] = (File[]) files.toArray(new File[files.size()]);
		return results;
	}
	
	private static Collection collectFiles(File root,FilenameFilter filter,boolean recursive, boolean oneResultOnly) {
		Vector files = new Vector();
		Collection result = files;
		
		// listFiles gives null for a non-directory or an unreadable one, which yields an empty
		// result.
		File[] children = root.listFiles();
		if(children == null) {
			return new ArrayList(1);
		}
		
		for(int i = 0; i < children.length; i++) {
			File file = children[i];
			if (filter == null || filter.accept(root, file.getName())) {
				files.add(file);
				// The early return ends only the current level. A parent keeps scanning its
				// remaining children and can add further matches, so callers may still receive
				// several files.
				if(oneResultOnly) return result;
			}
			if (recursive && file.isDirectory()) {
				files.addAll(collectFiles(file, filter, recursive, oneResultOnly));
			}
		}
		
		return result;
	}
}
