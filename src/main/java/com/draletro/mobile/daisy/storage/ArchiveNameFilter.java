/*
 * Accepts names ending in .zip or .z, in any letter case, unless the name exactly matches an entry
 * of the exclusion list.
 */
package com.draletro.mobile.daisy.storage;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Iterator;
import java.util.List;

final class ArchiveNameFilter
	implements FilenameFilter
{

	@Override
	public final boolean accept(File file, String name)
	{
		if(!name.toUpperCase().endsWith(".ZIP") && !name.toUpperCase().endsWith(".Z"))
			return false;
		Iterator iterator = excludedNames.iterator();
		String excludedName;
		// Returns true once the list is exhausted without an exact, case-sensitive match.
		do
		{
			if(!iterator.hasNext())
				return true;
			excludedName = (String)iterator.next();
		} while(!name.equals(excludedName));
		return false;
	}

	ArchiveNameFilter(List list)
	{
		excludedNames = list;
	}

	private final List excludedNames;
}
