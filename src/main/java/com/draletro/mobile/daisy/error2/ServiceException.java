/*
 * Checked DaisyException subtype built from a message only; the account-status and search-results
 * constructors declare it.
 */
package com.draletro.mobile.daisy.error2;

public final class ServiceException extends DaisyException {

	public ServiceException(String message) {
		super(message);
	}
}
