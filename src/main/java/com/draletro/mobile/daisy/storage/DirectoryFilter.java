/*
 * Accepts only directories whose name is not in the exclusion list; plain files are always
 * rejected.
 */
package com.draletro.mobile.daisy.storage;

import java.io.File;
import java.io.FileFilter;
import java.util.Iterator;
import java.util.List;

final class DirectoryFilter
	implements FileFilter
{

	@Override
	public final boolean accept(File file)
	{
		if (file.isDirectory()) {
			Iterator iterator = excludedDirs.iterator();
			String excludedDir;
			// Names are compared exactly and case-sensitively; an empty list accepts every
			// directory.
			do
			{
				if (!iterator.hasNext())
					return true;
				excludedDir = (String)iterator.next();
			} while(!file.getName().equals(excludedDir));
			return false;
		}
		return false;
	}

	DirectoryFilter(List list)
	{
		excludedDirs = list;
	}

	private final List excludedDirs;
}
