/*
 * Receives word events, each labelled with a NavigationUnit type.
 */
package com.draletro.mobile.daisy.reader;

public interface WordEventListener {

	public void onWordEvent(final NavigationUnit type);
}
