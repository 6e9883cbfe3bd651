/*
 * Checked base exception that carries a message, extended by the message-bearing exceptions here.
 */
package com.draletro.mobile.daisy.exception;

public class DaisyException extends Exception {
	public DaisyException(String m) {
        super(m);
    }
}
