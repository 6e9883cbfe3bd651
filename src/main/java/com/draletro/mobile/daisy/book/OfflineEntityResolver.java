package com.draletro.mobile.daisy.book;

import java.io.StringReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Answers every external entity, such as a DOCTYPE's DTD, with an empty document, so that parsing
 * never reaches the network.
 */
public final class OfflineEntityResolver implements EntityResolver {

	@Override
	public final InputSource resolveEntity(String publicId, String systemId) {
		return new InputSource(new StringReader(""));
	}
}
