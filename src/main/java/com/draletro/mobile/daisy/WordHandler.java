/*
 * Handler that passes each word being spoken to the context's text callback on the handler's
 * thread, keeping only the newest undelivered word.
 */
package com.draletro.mobile.daisy;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.draletro.mobile.daisy.reader.SpeechControlListener;

/**
 * Handling for whenever the glue is
 * pronouncing a word
 *
 */
final class WordHandler extends Handler
{
	final TextReaderGlue glue;

	WordHandler(TextReaderGlue glue)
	{
		this.glue = glue;
	}

    @Override
    public final void handleMessage(final Message message)
    {
        // The context must implement SpeechControlListener; the word arrives under the "word" key
        // that postWord sets.
        final String next = message.getData().getString("word");

        ((SpeechControlListener) glue.context).onText(next);
    }

    public final void postWord(final String msg)
    {
        // clear previous messages
        removeMessages(0);

        // create the new message
        final Message message = new Message();

        final Bundle bundle = new Bundle();
        bundle.putString("word",msg);

        message.setData(bundle);
        // new Message() has a what of 0, the code that removeMessages(0) clears, so any older word
        // still queued is replaced by this one.
        sendMessage(message);
    }
}
