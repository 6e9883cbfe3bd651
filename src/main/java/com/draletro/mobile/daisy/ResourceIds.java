/*
 * Holds fixed integer ids under the names used elsewhere; library_menu alone is read from the
 * generated R class.
 */
package com.draletro.mobile.daisy;

public final class ResourceIds
{
	public static final int panelLayoutId = 2131427328;
	
	public static final int listItemId = 2131427329;
	
	public static final int rowLayoutId = 2131427330;
	
	public static final int dividerId = 2131427333;

	public static final int library_menu = R.menu.library_menu;
}
