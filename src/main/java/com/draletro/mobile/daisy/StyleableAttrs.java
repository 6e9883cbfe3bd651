/*
 * Groups two fixed pairs of attribute ids, one pair for text and one for frames.
 */
package com.draletro.mobile.daisy;

public final class StyleableAttrs
{
	public static final int [] styleableTextAttrs = new int[] { 2130771970, 2130771971};
	
	public static final int [] styleableFrameAttrs = new int[] { 2130771968, 2130771969 };
}
