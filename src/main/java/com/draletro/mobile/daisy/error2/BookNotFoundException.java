/*
 * Thrown by BookInfo when a book-details response reports status code 0.
 */
package com.draletro.mobile.daisy.error2;

public final class BookNotFoundException extends DaisyException {

	public BookNotFoundException(String message) 
	{
		super(message);
	}
}
