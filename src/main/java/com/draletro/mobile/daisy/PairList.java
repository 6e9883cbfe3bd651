package com.draletro.mobile.daisy;

import java.util.ArrayList;
import java.util.List;

/**
 * A quick parser for simple dynamic string format pairs.  Basic usage
 * allows "~~key|val" notation.
 */
public final class PairList
{
	/** The keys to be replaced */
	private List<String> keys;
	
	/** The values that are replacing the keys */
	private List<String> values;
	
	/**
	 * Constructs a key value list from a simple concatenated string
	 */
	public PairList(String items)
	{
		// Split by "~~"
		String[] pairs = items.split("~~");
		keys = new ArrayList<String>(pairs.length/2 + 1);
		values = new ArrayList<String>(pairs.length/2 + 1);

		// Empty items from leading or doubled "~~" are skipped. For example, "~~a|b~~c|d" gives
		// keys a and c. An item like "a" or "a|" throws, because split drops the trailing empty
		// value.
		for ( int i=0; i<pairs.length; i++ )
		{
			if ( !pairs[i].equals("") )
			{
				// Split by "|"
				String[] pair = pairs[i].split("\\|");
				keys.add(pair[0]);
				// Each value gets a trailing space, e.g. "b ".
				values.add(pair[1] + " ");
			}
		}
	}
	
	/**
	 * Returns the list of keys
	 */
	public final List<String> getKeys()
	{
		return keys;
	}
	
	public final List<String> getValues()
	{
		return values;
	}
}
