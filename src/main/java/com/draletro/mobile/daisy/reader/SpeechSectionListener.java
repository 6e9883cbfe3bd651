/*
 * Notified through speechSectionComplete when a speech section finishes.
 */
package com.draletro.mobile.daisy.reader;

public interface SpeechSectionListener {

	public void speechSectionComplete();
}
