/*
 * Reports unreadable XML. BookInfo wraps pull-parser and I/O failures in it, keeping only their
 * message.
 */
package com.draletro.mobile.daisy.error2;

public final class XmlParseException extends DaisyException {

	public XmlParseException(String message) {
		super(message);
	}

	public XmlParseException(String message, Throwable cause) {
		super(message, cause);
	}

}
