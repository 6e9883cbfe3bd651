package com.draletro.mobile.daisy;

/** Used for determining navigation type. */
public enum NavigationType {
	/**
	 * The declaration order fixes the ordinal() values at 0 and 1.
	 */
	MainNavigation, PageNavigation
}
