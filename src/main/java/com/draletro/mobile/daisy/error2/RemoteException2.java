/*
 * Checked DaisyException subtype that accepts a message, with or without an underlying cause.
 */
package com.draletro.mobile.daisy.error2;

public final class RemoteException2 extends DaisyException {

	public RemoteException2(String message, Throwable cause) {
		super(message, cause);
	}

	public RemoteException2(String message) {
		super(message);		
	}
}
