package com.draletro.mobile.daisy.security.encryption;

/**
 * Thrown when no media entry of the requested type exists.
 * 
 */
public final class MissingEntryException
	extends Exception
{
	/**
	 * Callers must catch this, since the lookups never return null.
	 */
	public MissingEntryException() {
	}
}
