/*
 * Checked base exception for this package's errors, built from a message and an optional cause.
 */
package com.draletro.mobile.daisy.error2;

public class DaisyException extends Exception {

	public DaisyException(String message) {
		super(message);
	}

	public DaisyException(String message, Throwable cause) {
		super(message, cause);
	}
}
