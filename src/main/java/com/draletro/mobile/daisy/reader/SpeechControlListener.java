/*
 * Callbacks for speech text, speech rate, and start, pause and stop.
 */
package com.draletro.mobile.daisy.reader;

public interface SpeechControlListener {

	public void onText(final String text);

	public void onRate(final float rate);

	public void onStart2();

	public void onPause2();

	public void onStop2();

}
