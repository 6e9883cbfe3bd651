/*
 * Package parser whose element callbacks only assert false and do not call PackageParser, so with
 * assertions enabled any element raises AssertionError, and otherwise elements are ignored.
 */
package com.draletro.mobile.daisy.c.a.smil;

import org.xml.sax.Attributes;

public class NullPackageParser extends PackageParser{
	public NullPackageParser(String path, OpfPackage loader){
		super(path, loader);
	}
	
	@Override
  public void startElement(String uri, String localName, String qName, Attributes attrs){
		assert(false);
	}
	
	@Override
  public void endElement(String uri, String localName, String qName){
		assert(false);
	}
}
