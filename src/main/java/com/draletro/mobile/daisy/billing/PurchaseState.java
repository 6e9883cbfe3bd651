package com.draletro.mobile.daisy.billing;

/**
 * States for a purchase
 */
public enum PurchaseState {
	/**
	 * Declaration order fixes the ordinals 0 to 2 that fromOrdinal maps.
	 */
	PURCHASED, CANCELED, REFUNDED;

	/**
	 * Converts an ordinal to the respective enum type.
	 * 
	 * @param ordinal
	 *            the ordinal of the enum
	 * @return the enum whose ordinal was provided
	 */
	public static PurchaseState fromOrdinal(final int ordinal) {
		final PurchaseState[] values = PurchaseState.values();
		// Out-of-range input falls back to CANCELED, e.g. -1 or 3.
		return (ordinal < 0 || ordinal >= values.length) ? CANCELED : values[ordinal];
	}
}
