package com.draletro.mobile.daisy.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.draletro.mobile.daisy.LayoutIds;
import com.draletro.mobile.daisy.ViewIds;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import yuku.ambilwarna.AmbilWarnaSquare;

/**
 * Color picker custom preference.
 * 
 */
public class ColorPreference extends DialogPreference {

	// Color states.
	float[] hsv = new float[3];

	// Dialog views.
	View hueSlider;
	/**
	 * These views are assigned only in onPrepareDialogBuilder. The marker update methods need the
	 * dialog to have been built first.
	 */
	AmbilWarnaSquare satValView;
	ImageView satValMarker;
	ImageView hueMarker;
	View oldColorView;
	View newColorView;
	ViewGroup container;
	final Context context;

	/**
	 * Constructor for this preference.
	 * 
	 * @param ctx
	 *            Context of this preference.
	 * @param color
	 *            The default color if none is persisted.
	 */
	public ColorPreference(Context ctx, int color) {
		// colorToHSV fills hue in [0, 360) and saturation and value in [0, 1]. getColor is valid
		// even before the dialog is shown.
		super(ctx, null);
		context = ctx;
		Color.colorToHSV(getPersistedInt(color), hsv);
	}

	/**
	 * Update the hue marker.
	 */
	protected final void updateHueMarker() {
		// Hue 0 is at the bottom and 360 at the top. For example, with a height of 300, hue 90
		// gives y = 225.
		float y = (hueSlider.getMeasuredHeight() - hsv[0]
				* hueSlider.getMeasuredHeight() / 360);

		// Hue 0 would place the marker at the bottom edge. Since hue 0 and hue 360 are the same
		// color, the marker is drawn at the top instead.
		if (y == hueSlider.getMeasuredHeight()) {
			y = 0;
		}

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) hueMarker
				.getLayoutParams();
		// Centers the marker on the slider's left edge and on y. Half-sizes use integer division,
		// so a width of 17 offsets by 8. Offsets exclude the container padding.
		layoutParams.leftMargin = (int) (hueSlider.getLeft()
				- Math.floor(hueMarker.getMeasuredWidth() / 2) - (container
				.getPaddingLeft()));
		layoutParams.topMargin = (int) (y + hueSlider.getTop()
				- Math.floor(hueMarker.getMeasuredHeight() / 2) - container
				.getPaddingTop());

		hueMarker.setLayoutParams(layoutParams);
	}

	/**
	 * Update the saturation value marker.
	 */
	protected final void updateSatValMarker() {
		// Saturation runs left to right, and value runs from 1 at the top to 0 at the bottom. On a
		// 200×200 view, saturation 0.5 and value 0.25 give x = 100 and y = 150.
		float x = hsv[1] * satValView.getMeasuredWidth();
		float y = (1.f - hsv[2]) * satValView.getMeasuredHeight();

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) satValMarker
				.getLayoutParams();
		layoutParams.leftMargin = (int) (x + satValView.getLeft()
				- Math.floor(satValMarker.getMeasuredWidth() / 2) - container
				.getPaddingLeft());
		layoutParams.topMargin = (int) (satValView.getTop() + y
				- Math.floor(satValMarker.getMeasuredHeight() / 2) - container
				.getPaddingTop());

		satValMarker.setLayoutParams(layoutParams);
	}

	/**
	 * The color value as an int.
	 * 
	 * @return The integer representation of the color selected.
	 */
	static int getColor(ColorPreference preference) {
		return (Color.HSVToColor(preference.hsv));
	}

	/**
	 * Set the hsv state with information about what is selected in color.
	 * 
	 * @param color
	 *            The color to set
	 */
	private void setHsvFromColor(int color) {
		Color.colorToHSV(color, hsv);
	}

	static float getHue(ColorPreference preference) {
		return (preference.hsv[0]);
	}

	static void setHue(ColorPreference preference, float hue) {
		preference.hsv[0] = hue;
	}

	static void setSaturation(ColorPreference preference, float saturation) {
		preference.hsv[1] = saturation;
	}

	static void setBrightness(ColorPreference preference, float brightness) {
		preference.hsv[2] = brightness;
	}

	/**
	 * Pass the current hue to the saturation/value square. The library keeps
	 * AmbilWarnaSquare.setHue package-private, so it is reached by reflection.
	 */
	static void updateSatValHue(ColorPreference preference) {
		try {
			Method setHue = AmbilWarnaSquare.class.getDeclaredMethod("setHue", float.class);
			setHue.setAccessible(true);
			setHue.invoke(preference.satValView, preference.hsv[0]);
		} catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
			Log.e("ColorPreference", "Could not set the hue of the color square", e);
		}
	}

	/**
	 * Set the color state from the persisted value or the default value.
	 * 
	 * @param restore
	 *            If true restore the persisted value.
	 * @param def
	 *            The default color value.
	 */
	@Override
	protected void onSetInitialValue(boolean restore, Object def) {
		if (restore) {
			// If nothing is persisted, this reads 0, which gives hue, saturation and value all 0.
			setHsvFromColor(getPersistedInt(0));
		} else {
			// def must be an Integer, otherwise the cast throws.
			setHsvFromColor((Integer) def);
		}
	}

	/**
	 * Build the color picker dialog.
	 * 
	 * @param builder
	 *            The alert dialog builder.
	 */
	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		super.onPrepareDialogBuilder(builder);

		// Get the layout inflater.
		LayoutInflater layoutInflater = LayoutInflater.from(context);

		View view = layoutInflater.inflate(LayoutIds.LAYOUT_COLOR_PICKER, null);
		hueSlider = view.findViewById(ViewIds.ID_HUE_SLIDER);
		satValView = (AmbilWarnaSquare) view.findViewById(ViewIds.ID_SAT_VAL);
		hueMarker = (ImageView) view.findViewById(ViewIds.ID_HUE_MARKER);
		newColorView = view.findViewById(ViewIds.ID_NEW_COLOR);
		oldColorView = view.findViewById(ViewIds.ID_OLD_COLOR);
		satValMarker = (ImageView) view.findViewById(ViewIds.ID_SAT_VAL_MARKER);
		container = (ViewGroup) view.findViewById(ViewIds.ID_CONTAINER);

		// The old and new swatches both start at the current color. Only the new swatch is meant
		// to follow the touch listeners.
		updateSatValHue(this);
		newColorView.setBackgroundColor(Color.HSVToColor(hsv));
		oldColorView.setBackgroundColor(Color.HSVToColor(hsv));

		hueSlider.setOnTouchListener(new HueTouchListener(this));
		satValView.setOnTouchListener(new SatValTouchListener(this));

		builder.setPositiveButton(android.R.string.ok,
				new ColorOkListener(this)).setNegativeButton(
				android.R.string.cancel, new ColorCancelButtonListener(this))
				.setOnCancelListener(new ColorCancelListener(this));

		// Measured sizes are 0 until layout has run, so marker placement is left to the global
		// layout listener.
		builder.setView(view);

		// Hook up this dialog to a layout listener to detect if it is ready.
		view.getViewTreeObserver().addOnGlobalLayoutListener(
				new LayoutListener(this, view));
	}
}
