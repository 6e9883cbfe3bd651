/*
 * Signals a failure while loading, indexing or reading a book's files.
 */
package com.draletro.mobile.daisy.book;

import com.draletro.mobile.daisy.exception.DaisyException;

public final class BookException extends DaisyException {
	
	public BookException(String message) {
		super(message);
	}
	       
}
