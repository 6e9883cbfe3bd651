/*
 * Receives the ReaderAction for a speech result through onSpeechResult.
 */
package com.draletro.mobile.daisy.reader;

import com.draletro.mobile.daisy.ReaderAction;

public interface SpeechResultListener {

	public void onSpeechResult(final ReaderAction readerAction);
}
