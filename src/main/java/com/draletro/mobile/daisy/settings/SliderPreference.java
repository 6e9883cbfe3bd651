package com.draletro.mobile.daisy.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A custom preference showing a slider. This shows the progress while it is
 * being changed as well as snapping to a step value.
 * 
 */
public class SliderPreference extends Preference 
		implements SeekBar.OnSeekBarChangeListener {

	/**
	 * The slider covers 0 to MAX_PROGRESS, and every stored value is a multiple of STEP.
	 */
	public static int MAX_PROGRESS = 100;
	public static int STEP = 5;

	/**
	 * Holds 50 until onSetInitialValue runs.
	 */
	private float value = 50;
	private TextView valueView;
	
	public SliderPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SliderPreference(Context context, AttributeSet attrs, 
			int defStyle) {
		
		super(context, attrs, defStyle);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {

		LinearLayout layout = new LinearLayout(getContext());
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.LEFT;
		// The weight lets the title take the remaining width. The slider (80) and value (30)
		// widths are raw pixel counts.
		lp.weight = 1;

		/* Create a layout params just for the slider */
		LinearLayout.LayoutParams slp = new LinearLayout.LayoutParams(80,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		slp.gravity = Gravity.RIGHT;

		/* Create a layout params just for the value */
		LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(30,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		vlp.gravity = Gravity.CENTER;

		layout.setPadding(15, 5, 10, 5);
		layout.setOrientation(LinearLayout.HORIZONTAL);

		/* get a new TextView */
		TextView titleView = new TextView(getContext());
		titleView.setText(this.getTitle());
		titleView.setTextSize(18);
		titleView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		titleView.setGravity(Gravity.LEFT);
		titleView.setLayoutParams(lp);

		/* slider */
		SeekBar slider = new SeekBar(getContext());
		slider.setMax(MAX_PROGRESS);
		slider.setProgress((int) value);
		slider.setLayoutParams(slp);
		slider.setOnSeekBarChangeListener(this);

		/* value */
		valueView = new TextView(getContext());
		valueView.setTextSize(12);
		valueView.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
		valueView.setLayoutParams(vlp);
		valueView.setPadding(2, 5, 0, 0);
		valueView.setText("" + slider.getProgress());

		layout.addView(titleView);
		layout.addView(slider);
		layout.addView(valueView);
		layout.setId(android.R.id.widget_frame);

		return (layout);
	}

	/**
	 * Called when the progress level has changed. This works like an event.
	 * 
	 * @param slider
	 *            The slider that changed progress levels.
	 * @param progress
	 *            The progress the slider was changed to.
	 * @param flag
	 *            True when changed by the user, false otherwise.
	 */
	@Override
	public void onProgressChanged(SeekBar slider, int progress, boolean flag) {
		// Snaps to the nearest step: 7 becomes 5, and 8 becomes 10.
		int val = (int) (Math.round((float) progress / STEP) * STEP);

		if (!callChangeListener(val)) {
			// A rejected value puts the slider back to the last accepted value.
			slider.setProgress((int) value);
		} else {
			// If the snapped value differs, setProgress calls this method again. The value is
			// already a step multiple, so the second pass stores the same number.
			slider.setProgress(val);
			value = val;

			valueView.setText(val + "");

			SharedPreferences.Editor editor = getEditor();
			editor.putInt(getKey(), val);
			// commit writes synchronously, so each accepted step is persisted at once.
			editor.commit();

			notifyChanged();
		}
	}

	/**
	 * Called just before the user starts changing the level in the SeekBar.
	 * 
	 * @param seek
	 *            The seek bar.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seek) {
	}

	/**
	 * Called just after the user ends changing the level in the SeekBar.
	 * 
	 * @param seek
	 *            The seek bar.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seek) {
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {

		/* See if we can get the setting */
		int def = a.getInt(index, 50);

		// Clamps to 0..MAX_PROGRESS and then snaps to a step: 47 becomes 45, and 48 becomes 50.
		// Both bounds are already multiples of 5.
		if (def > MAX_PROGRESS) {
			def = MAX_PROGRESS;
		} else if (def < 0) {
			def = 0;
		} else {
			if ((def % STEP) != 0) {
				def = (int) (Math.round((float) def / STEP) * STEP);
			}
		}

		return def;
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue,
			Object defaultValue) {
		// A missing persisted value falls back to 50. A non-restored default is persisted, so the
		// next start restores it.
		int temp = restorePersistedValue ? 
				getPersistedInt(50) : (Integer) defaultValue;

		if (!restorePersistedValue) {
			persistInt(temp);
		}

		this.value = temp;
	}

}
