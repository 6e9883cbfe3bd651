/*
 * Checked DaisyException subtype that only passes its message to the base class.
 */
package com.draletro.mobile.daisy.exception;

public final class NoSuchPageException extends DaisyException {
	public NoSuchPageException(String m) {
        super(m);
    }
}
