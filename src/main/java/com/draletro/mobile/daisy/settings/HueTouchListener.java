package com.draletro.mobile.daisy.settings;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener of the hue slider. The touched height picks the hue, which is passed on to the
 * saturation/value square, the hue marker and the new color swatch.
 */
final class HueTouchListener implements View.OnTouchListener {
	final ColorPreference preference;

	/**
	 * Creates a <code>HueTouchListener</code>.
	 * 
	 * @param pref
	 *            the color preference whose hue is changed
	 */
	HueTouchListener(ColorPreference pref) {
		preference = pref;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE
				|| action == MotionEvent.ACTION_UP) {
			int height = preference.hueSlider.getMeasuredHeight();
			float y = event.getY();
			// Touches outside the slider are held at its edges.
			if (y < 0.f) {
				y = 0.f;
			}
			if (y > height) {
				y = height;
			}

			// The inverse of updateHueMarker: the bottom is hue 0 and the top is hue 360. With a
			// height of 300, y = 225 gives hue 90. Hue 360 is stored as the same color, hue 0.
			float hue = 360.f - 360.f / height * y;
			if (hue >= 360.f) {
				hue = 0.f;
			}
			ColorPreference.setHue(preference, hue);

			ColorPreference.updateSatValHue(preference);
			preference.updateHueMarker();
			preference.newColorView.setBackgroundColor(ColorPreference.getColor(preference));
			return true;
		}
		return false;
	}
}
