/*
 * Runnable queued by TtsSpeaker.speakDelayed; when it fires, it speaks its stored text via
 * speakSilently, so no section completion follows.
 */
package com.draletro.mobile.daisy;

final class DelayedSpeakTask implements Runnable
{
	final TtsSpeaker owner;
	private final String toSpeak;
	
	DelayedSpeakTask(TtsSpeaker speaker,String speach)
	{
		owner = speaker;
		toSpeak = speach;
	}
	
	@Override
    public final void run()
    {
        owner.speakSilently(toSpeak);
    }
}
