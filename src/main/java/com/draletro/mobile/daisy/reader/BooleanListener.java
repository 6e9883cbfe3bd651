/*
 * Callback that receives a single boolean result through onResult.
 */
package com.draletro.mobile.daisy.reader;

public interface BooleanListener {

	public void onResult(final boolean b);
}
