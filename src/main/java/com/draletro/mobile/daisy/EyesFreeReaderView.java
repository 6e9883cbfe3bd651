/*
 * Turns touch gestures and D-pad keys into reader commands for eyes-free reading. Touches go
 * through a GestureDetector that calls back into this view. A tap or long press sends
 * PAUSE_RESUME, and a fling past distance and speed thresholds sends a jump or section command to
 * the SpeechResultListener, each with a tone from a SoundPool. D-pad and Enter keys instead go to
 * the WordEventListener as character, word or spell navigation units. Both listeners are optional,
 * and with no command listener set a gesture only plays its tone.
 */
package com.draletro.mobile.daisy;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draletro.mobile.daisy.reader.NavigationUnit;
import com.draletro.mobile.daisy.reader.SpeechResultListener;
import com.draletro.mobile.daisy.reader.WordEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Full screen view that turns gestures and D-pad keys into reader commands,
 * playing a tone for each gesture.
 */
public class EyesFreeReaderView extends LinearLayout implements GestureDetector.OnGestureListener {
	
	/**
	 * Built in each constructor with this view as its listener, so every gesture callback below
	 * runs on this object.
	 */
	private final GestureDetector gestureDetector;
	private Context context;
		
	protected WordEventListener wordListener = null;
	private SpeechResultListener commandListener = null;
	
	private SharedPreferences prefs;
	
	private SoundPool soundPool;
	/**
	 * Maps tone keys 1 to 6 to SoundPool sample ids; playTone takes these keys, not raw sample
	 * ids.
	 */
	private HashMap soundIds;
	
	/**
	 * The label and data text views whose backgrounds setHighlight recolours.
	 */
	private List highlightViews;
	private LinearLayout readerLayout;
	
	public EyesFreeReaderView(Context context) {
		super(context);
		this.context = context;
		gestureDetector = new GestureDetector(this);
		initViews();
	}
	
	public EyesFreeReaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		gestureDetector = new GestureDetector(this);
		initViews();
	}

	private void initViews() {
		// Inflate the read out buttons panel.
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View buttonTray = inflater.inflate(LayoutIds.eyes_free_reader, null);

		TextView labelView = (TextView) buttonTray.findViewById(ViewIds.eyes_free_label);
		labelView.setContentDescription("");

		TextView dataView = (TextView) buttonTray.findViewById(ViewIds.eyes_free_data);
		dataView.setContentDescription("");
		
		highlightViews = new ArrayList(2);
		highlightViews.add(labelView);
		highlightViews.add(dataView);

		buttonTray.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		setOrientation(LinearLayout.VERTICAL);
		setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		addView(buttonTray);
		setLongClickable(true);
		
		// Looked up only after addView, because this layout lives inside the inflated tray and
		// findViewById on this view reaches it only once the tray is a child.
		readerLayout = (LinearLayout)findViewById(ViewIds.eyes_free_reader_layout);
		readerLayout.setFocusable(true);
		
		// At most four tones play at once, on the music stream.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100); 
		
		soundIds = new HashMap();
		// Key 1 is the pause/resume tone, 3 and 4 the backward and forward jumps, and 6 and 5 the
		// previous and next section, matching the playTone calls in the gesture handlers.
		soundIds.put(1, soundPool.load(context, SoundIds.pause_resume, 1));
		soundIds.put(2, soundPool.load(context, SoundIds.secondary_tone, 1));
		soundIds.put(3, soundPool.load(context, SoundIds.jump_backward, 1));
		soundIds.put(4, soundPool.load(context, SoundIds.jump_forward, 1));
		soundIds.put(5, soundPool.load(context, SoundIds.section_next, 1));
		soundIds.put(6, soundPool.load(context, SoundIds.section_prev, 1));
		
		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		
		readerLayout.setAccessibilityDelegate(new EyesFreeAccessibilityDelegate(this));
	}
	
	/**
	 * This and the unchecked variant below only log and never call super, so accessibility events
	 * from this view are not passed on.
	 */
	@Override
	public void sendAccessibilityEvent(int eventType) {
		Log.d(getClass().getSimpleName(), "Send accessibility event... Don't send this shiz!");
	}

	@Override
	public void sendAccessibilityEventUnchecked(
			AccessibilityEvent event) {
		Log.d(getClass().getSimpleName(), "Send accessibility event unchecked... Don't send this shiz!");
	}

	public final void setCommandListener(SpeechResultListener commandListener) {
		this.commandListener = commandListener;
	}
	
	/**
	 * Plays only when the "eyes_free_tones" preference is on, which it is by default. Volume is
	 * the music stream's current level over its maximum, e.g. 6 of 15 gives 0.4 on both channels,
	 * played once at normal rate.
	 */
	private void playTone(int soundEvent) {
		if (prefs.getBoolean("eyes_free_tones", true)) {
			AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE); 
		    float streamVolumeCurrent = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC); 
		    float streamVolumeMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC); 
		    float volume = streamVolumeCurrent / streamVolumeMax; 
		    soundPool.play((Integer) soundIds.get(soundEvent), volume, volume, 1, 0, 1f);
		}
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
    	// Every touch goes to the gesture detector, and its result decides whether the event
    	// counts as consumed.
    	boolean consumed = gestureDetector.onTouchEvent(event);
    	Log.d("DaisyStreamer", event.toString() + " | " + consumed);
    	return consumed;
    }
	
	/**
	 * True paints both text views olive-green, and false returns them to black.
	 */
	public final void setHighlight(boolean highlighted) {
		if (highlighted) {
			for (TextView tv : (List<TextView>) highlightViews) {
				tv.setBackgroundColor(Color.rgb(134, 140, 30));
			}
		} else {
			for (TextView tv : (List<TextView>) highlightViews) {
				tv.setBackgroundColor(Color.BLACK);
			}
		}
	}
	
	public final void setWordListener(WordEventListener wordListener) {
		this.wordListener = wordListener;
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Starts as true, so repeated presses, which skip both branches below, report as handled.
		boolean handled = true;
		Log.d("EyesFreeReaderView", "Key event: " + keyCode);
        // Only the first press of a key is mapped. Centre and Enter both spell the current word,
        // and other keys fall back to LinearLayout's handling.
        if ((event.getRepeatCount() <= 0) && (wordListener != null)) {
        	switch(keyCode) {
        	case KeyEvent.KEYCODE_DPAD_LEFT:
        		wordListener.onWordEvent(NavigationUnit.PREV_CHAR);
        		break;
        	case KeyEvent.KEYCODE_DPAD_RIGHT:
        		wordListener.onWordEvent(NavigationUnit.NEXT_CHAR);
        		break;
        	case KeyEvent.KEYCODE_DPAD_UP:
        		wordListener.onWordEvent(NavigationUnit.PREV_WORD);
        		break;
        	case KeyEvent.KEYCODE_DPAD_DOWN:
        		wordListener.onWordEvent(NavigationUnit.NEXT_WORD);
        		break;
        	case KeyEvent.KEYCODE_DPAD_CENTER:
        		wordListener.onWordEvent(NavigationUnit.SPELL_WORD);
        		break;
        	case KeyEvent.KEYCODE_ENTER:
        		wordListener.onWordEvent(NavigationUnit.SPELL_WORD);
        		break;
        	default:
        		handled = super.onKeyDown(keyCode, event);
        	}
        } else if (event.getRepeatCount() <= 0) {
        	// With no word listener, each first press goes to the default handling.
        	handled = super.onKeyDown(keyCode, event);
        }
        // Repeated key presses are swallowed
        return handled;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		Log.d("EyesFreeReaderView", "Flingy!");
		// Horizontal swipes are tested first, so a diagonal fling that passes both tests counts as
		// a jump. Each needs over 120 pixels of travel and over 200 pixels per second on the same
		// axis; e.g. x from 400 to 200 at -900 px/s gives 200 > 120 and 900 > 200, so tone 3 and
		// JUMP_BACKWARD. An upward swipe goes to the previous section and a downward one to the
		// next.
		if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200) {
            playTone(3);
            if (commandListener != null) { commandListener.onSpeechResult(ReaderAction.JUMP_BACKWARD); }
        }  else  if (e2.getX() - e1.getX() > 120  && Math.abs(velocityX) > 200) {
        	playTone(4);
            if (commandListener != null) { commandListener.onSpeechResult(ReaderAction.JUMP_FORWARD); }
        }  else if (e1.getY() - e2.getY() > 120 && Math.abs(velocityY) > 200) {
        	playTone(6);
        	if (commandListener != null) { commandListener.onSpeechResult(ReaderAction.SECTION_PREV); }
        }  else  if (e2.getY() - e1.getY() > 120  && Math.abs(velocityY) > 200) {
        	playTone(5);
        	if (commandListener != null) { commandListener.onSpeechResult(ReaderAction.SECTION_NEXT); }
        }
		return false;
	}

	/**
	 * Sends the same command and tone as a single tap.
	 */
	@Override
	public void onLongPress(MotionEvent e) {
			playTone(1);
			if (commandListener != null) { commandListener.onSpeechResult(ReaderAction.PAUSE_RESUME); }
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,	float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		playTone(1);
		if (commandListener != null) {
			commandListener.onSpeechResult(ReaderAction.PAUSE_RESUME);
		}
		return false;
	}
}
