/*
 * SmilDocumentParser's stage, set when a head or body element opens.
 */
package com.draletro.mobile.daisy.c.a.smil;

enum SmilParseState {
	INIT,
	HEAD,	
	BODY
}
