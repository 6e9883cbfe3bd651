package com.draletro.mobile.daisy;

import com.draletro.mobile.daisy.reader.SpeechControlListener;

/**
 * Notifies the reader activity that it
 * should pause.
 */
final class ReaderRefreshTask implements Runnable
{
	final TextReaderGlue glue;
	
	ReaderRefreshTask(TextReaderGlue glue)
	{
		this.glue = glue;
	}
	
	/**
	 * The glue's context must implement SpeechControlListener, or the cast fails.
	 */
	@Override
	public final void run()
	{
		( (SpeechControlListener) glue.context).onPause2();
	}
}
