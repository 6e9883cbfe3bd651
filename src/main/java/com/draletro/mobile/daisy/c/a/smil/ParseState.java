/*
 * PackageParser stages in document order; the parser only moves forward through them.
 */
package com.draletro.mobile.daisy.c.a.smil;

enum ParseState{
  INIT,
	METADATA,
	MANIFEST,
	SPINE
}
