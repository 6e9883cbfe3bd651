package com.draletro.mobile.daisy.security.encryption;

/**
 * <p>
 * This class represents MediaEntry object for each media source of the book.
 * </p>
 */
public final class MediaEntry {

	/**
	 * Pairs a media type name with the decryptor for that media.
	 */
	public final String getType()
	{
		return type;
	}

	public final Decryptor getDecryptor()
	{
		return decryptor;
	}

	private Decryptor decryptor;
	private String type;
}
