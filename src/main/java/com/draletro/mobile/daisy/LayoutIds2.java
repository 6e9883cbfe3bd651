/*
 * Holds a single layout resource id as a compile-time int constant.
 */
package com.draletro.mobile.daisy;

public final class LayoutIds2 {
	public static final int layoutId = 2130968577;
}
