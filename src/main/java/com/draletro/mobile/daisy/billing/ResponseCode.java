package com.draletro.mobile.daisy.billing;

/**
 * Response codes returned by the billing service.
 */
public enum ResponseCode {
	/**
	 * Declaration order fixes the ordinal each received code maps to, so constants must not be
	 * reordered or inserted.
	 */
	RESULT_OK,
	RESULT_USER_CANCELED,
	RESULT_SERVICE_UNAVAILABLE,
	RESULT_BILLING_UNAVAILABLE,
	RESULT_ITEM_UNAVAILABLE,
	RESULT_DEVELOPER_ERROR,
	RESULT_ERROR;

	/**
	 * Converts an ordinal to the respective enum type.
	 * 
	 * @param ordinal
	 *            the ordinal of the enum
	 * @return the enum whose ordinal was provided
	 */
	public static ResponseCode fromOrdinal(final int ordinal) {
		final ResponseCode[] values = ResponseCode.values();
		// Out-of-range input falls back to RESULT_ERROR, e.g. -1 or 7.
		return (ordinal < 0 || ordinal >= values.length) ? RESULT_ERROR : values[ordinal];
	}
}
