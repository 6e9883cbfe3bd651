package com.draletro.mobile.daisy;

import com.draletro.mobile.daisy.reader.SpeechControlListener;

/**
 * A UI event has occurred.  Update the user interface
 * elements with this info
 */
final class UiRefreshRunnable implements Runnable
{
    final ReaderEventThread owner;

    UiRefreshRunnable(final ReaderEventThread owner)
    {
    	this.owner = owner;
    }
    
    /**
     * Runs on the UI thread; the glue's context must implement SpeechControlListener.
     */
    @Override
    public final void run()
    {
        ((SpeechControlListener) owner.glue.context).onStop2();
    }
}
