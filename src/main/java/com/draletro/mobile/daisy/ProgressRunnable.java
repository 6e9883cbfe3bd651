package com.draletro.mobile.daisy;

import com.draletro.mobile.daisy.navigation.AnchorNode;
import com.draletro.mobile.daisy.reader.SpeechControlListener;

/**
 * A section is loading, so update the progress bar
 * on the user interface to mark its completion
 *
 */
final class ProgressRunnable implements Runnable
{
	/** pointer to our event thread */
	final ReaderEventThread owner;
	
	/** the element whose duration we want to display */
	private final AnchorNode element;
	
	ProgressRunnable(ReaderEventThread owner,AnchorNode elem)
	{
		this.owner = owner;
		element = elem;
	}
	
	@Override
	public final void run()
	{
		// Only durations strictly between 0 and 1 are shown: 0.25 passes, while 0 and 1.0 are
		// ignored.
		if (element.getDuration() > 0 && element.getDuration() < 1) 
		{
			// set progress bar
			((SpeechControlListener) owner.glue.context).onRate(element.getDuration());
		}
	}
}
