package com.draletro.mobile.daisy.billing;

/**
 * Holds the default request id used by billing requests.
 */
public final class BillingConstants {
	/**
	 * Returned when no request id is available, as in CheckSupportRequest.
	 */
	public static long DEFAULT_REQUEST_ID = -1;
}
