/*
 * Wraps an Android TextToSpeech engine for the reader: it speaks text, keeps a paused flag and
 * tells a section listener when a tracked utterance finishes. speak tags each request with a fresh
 * random id. onUtteranceCompleted acts only when the finished id matches the latest one and speech
 * is not paused. speakSilently, and the delayed variant that calls it, overwrite the stored id, so
 * no completion is reported for them. pause and resume only flip the flag and post the new state
 * to the UI thread for the state callback; they do not stop audio themselves. After shutdown, none
 * of the speak methods produce speech.
 */
package com.draletro.mobile.daisy;

import android.app.Activity;
import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.draletro.mobile.daisy.reader.BooleanListener;
import com.draletro.mobile.daisy.reader.SpeechSectionListener;

import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class TtsSpeaker implements TextToSpeech.OnUtteranceCompletedListener
{
    private TextToSpeech tts;
    /**
     * Shared by all instances to generate utterance ids.
     */
    private static Random random = new Random();
    /**
     * One static scheduler thread serves every instance, so delayed messages run one at a time.
     */
    private static final ScheduledExecutorService scheduler = Executors
	    .newSingleThreadScheduledExecutor();

    /**
     * Id of the most recent tracked utterance; onUtteranceCompleted compares against it, and
     * speakSilently overwrites it with "ignore".
     */
    private String utteranceId = "";
    private boolean paused = false;
    private boolean shutdown = false;

    private SpeechSectionListener listener = null;
    /**
     * Package-private so SpeechStateRunnable can read it; it is invoked with no null check, so set
     * it before calling pause or resume.
     */
    BooleanListener stateCallback = null;
    private Context context;

    public TtsSpeaker(final Context cxt)
    {
	// The context must be a TextReaderActivity, which receives the engine's init callback; any
	// other Context fails this cast.
	tts = new TextToSpeech(cxt,(TextReaderActivity) cxt);
	context = cxt;
    }

    public void shutdown()
    {
        // tts stays non-null after this; later calls check the shutdown flag instead.
        tts.shutdown();
        shutdown = true;
    }

    /**
     * Tells the speech engine to speak this text
     *
     * @param toSpeak the text to speak
     */
    public void speak(final String toSpeak)
    {
        if (!shutdown)
        {
            // Set on every call so that completion callbacks reach this instance.
            tts.setOnUtteranceCompletedListener(this);
            final HashMap<String, String> map = new HashMap<String, String>();

            utteranceId = generateUtteranceId();

            map.put("utteranceId",utteranceId);

            // QUEUE_FLUSH drops anything still queued or playing, so only the newest sentence is
            // heard. The id in the map is what the engine passes back to onUtteranceCompleted.
            tts.speak(toSpeak, TextToSpeech.QUEUE_FLUSH, map);
        }
    }

    public void setSpeechRate(final float rate)
    {
    	if ((tts != null) && !shutdown)
    	{
    	    tts.setSpeechRate(rate);
    	}
    }

    public void setPitch(final float pitch)
    {
    	if ((tts != null) && !shutdown)
    	{
    	    tts.setPitch(pitch);
    	}
    }

    /**
     * Speaks the text without reporting
     * the section as complete afterwards.
     *
     * @param toSpeak What to speak
     */
    public void speakSilently(final String toSpeak)
    {
        if (!shutdown)
        {
            // Generated ids use only digits and uppercase letters, so "ignore" never matches one.
            // A completion that later arrives for an earlier tracked utterance is therefore
            // ignored too.
            utteranceId = "ignore";
            // Mode 0 is QUEUE_FLUSH and no params are passed, so this interrupts current speech
            // and carries no utterance id.
            tts.speak(toSpeak, 0, null);
        }
    }

    /**
     * Tells the speech engine to speak the text
     * after a delay
     *
     * @param toSpeak the text to speak
     */
    public void speakDelayed(final String toSpeak)
    {
        // The task calls speakSilently on the scheduler thread 500 ms later, so delayed messages
        // never trigger section completion.
        final DelayedSpeakTask delayed = new DelayedSpeakTask(this,toSpeak);

        // put this into the scheduler then wait
        scheduler.schedule(delayed, 500, TimeUnit.MILLISECONDS);
    }

    public void setListener(final SpeechSectionListener listener)
    {
        this.listener = listener;
    }

    public void setStateCallback(final BooleanListener listener)
    {
        this.stateCallback = listener;
    }

    /**
     * Pause the speech
     */
    public void pause()
    {
        paused = true;
        // Only the flag changes here; ReaderEventThread silences audio itself by calling
        // speakSilently("") after pausing.
        notifyState(true);
    }

    public void resume()
    {
        paused = false;
        notifyState(false);
    }

    /**
     * Posts the change to the UI thread, so the state callback runs there after this call returns;
     * the context must be an Activity.
     */
    private void notifyState(final boolean state)
    {
        ((Activity) context).runOnUiThread(new SpeechStateRunnable(this,state));
    }

    public boolean isPaused()
    {
        return paused;
    }

    /**
     * This is called once an utterance is completed: if it is
     * the last one spoken and we're not paused, the section
     * listener is told that the section is complete
     *
     * @param utteranceId the utterance that was completed
     */
    @Override
    public void onUtteranceCompleted(final String utteranceId)
    {
        System.out.println("TTS Utterance Complete");

        // only react to the last utterance, and not while paused
        if (utteranceId.equals(this.utteranceId) && !paused)
        {
            // this section has completed
            if (listener != null)
            {
                // Runs on whatever thread the engine uses for completion callbacks, not
                // necessarily the UI thread.
                listener.speechSectionComplete();
            }

            Log.d("DaisyVoice","Section complete");
        }
    }
    
    private static String generateUtteranceId()
    {
        // Builds 16 characters from a 36-symbol alphabet, drawn with the shared Random.
        final int length = 16;
        final String chars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";

        final StringBuilder utterance = new StringBuilder(length);

        for (int i = 0; i < length; i++)
        {
            utterance.append(chars.charAt(random.nextInt(chars.length())));
        }

        return utterance.toString();
    }

    /**
     * Maps one punctuation character to its spoken English name; any character not listed comes
     * back as itself, so 'a' gives "a".
     */
    public static String punctuationName(final char c)
    {
        String ret;

        switch (c)
        {
            case '<':
                ret  = "less than";
                break;
            case '>':
                ret  = "greater than";
                break;
            case '^':
                ret  = "caret";
                break;
            case '%':
                ret = "percent";
                break;
            case ':':
                ret = "colon";
                break;
            case ';':
                ret = "semi-colon";
                break;
            case '@':
                ret = "at";
                break;
            case '$':
                ret = "dollar sign";
                break;
            case '!':
                ret = "exclamation mark";
                break;
            case '?':
                ret = "question mark";
                break;
            case '[':
                ret = "open bracket";
                break;
            case ']':
                ret = "close bracket";
                break;
            case '(':
                ret = "open paren";
                break;
            case ')':
                ret = "close paren";
                break;
            case '{':
                ret = "open curly bracket";
                break;
            case '}':
                ret = "close curly bracket";
                break;
            case '`':
                ret = "back tick";
                break;
            case '|':
                ret = "pipe";
                break;
            case '*':
                ret = "asterisk";
                break;
            case '-':
                ret = "hyphen";
                break;
            case '=':
                ret = "equals";
                break;
            case '+':
                ret = "plus";
                break;
            case '"':
                ret = "quote";
                break;
            case '/':
                ret = "slash";
                break;
            case '\\':
                ret = "back slash";
                break;
            case ',':
                ret = "comma";
                break;
            case '.':
                ret = "period";
                break;
            case '~':
                ret = "tilde";
                break;
            default:
                ret = String.valueOf(c);
                break;

        }

        return ret;
    }
}
