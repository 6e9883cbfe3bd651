/*
 * Common SMIL parser type that passes the base directory and loading task through to
 * XmlContentHandler.
 */
package com.draletro.mobile.daisy.c.a.smil;

public abstract class AbstractSmilParser extends XmlContentHandler {
	public AbstractSmilParser(String baseDir, XmlDocumentTask loader) {
		super(baseDir, loader);
	}
}
