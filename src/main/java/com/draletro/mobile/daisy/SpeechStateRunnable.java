package com.draletro.mobile.daisy;

/**
 * Reports when the speech engine has either
 * paused or resumed what it's doing
 * 
 *
 */
final class SpeechStateRunnable implements Runnable
{
	final TtsSpeaker owner;
	private final boolean state;
	
	SpeechStateRunnable(TtsSpeaker speaker,boolean bool)
	{
		owner = speaker;
		state = bool;
	}
	
	@Override
    public final void run()
    {
        // Runs on the UI thread; stateCallback must be non-null here.
        owner.stateCallback.onResult(state);
    }
}
