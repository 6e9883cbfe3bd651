/*
 * Returns the decryptor of the first entry whose type is "audio" or "text", compared ignoring
 * case, so among duplicates the earliest wins.
 */
package com.draletro.mobile.daisy.security.encryption;

import java.util.Iterator;
import java.util.List;

/**
 * <p>
 * This class holds list of media entries of a book.
 * </p>
 */
public final class MediaEntries
{

	public final Decryptor getAudioDecryptor()
		throws MissingEntryException
	{
		for(Iterator iterator = entries.iterator(); iterator.hasNext();)
		{
			MediaEntry mediaEntry = (MediaEntry)iterator.next();
			if(mediaEntry.getType().equalsIgnoreCase("audio"))
				return mediaEntry.getDecryptor();
		}

		// Reached only after the whole list was scanned without a match.
		throw new MissingEntryException();
	}

	public final Decryptor getTextDecryptor()
		throws MissingEntryException
	{
		for(Iterator iterator = entries.iterator(); iterator.hasNext();)
		{
			MediaEntry mediaEntry = (MediaEntry)iterator.next();
			if(mediaEntry.getType().equalsIgnoreCase("text"))
				return mediaEntry.getDecryptor();
		}

		throw new MissingEntryException();
	}

	private List entries;
}
