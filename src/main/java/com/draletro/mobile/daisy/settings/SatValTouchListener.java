package com.draletro.mobile.daisy.settings;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener of the saturation/value square. The touched point picks the saturation (left to
 * right) and the value (top to bottom), which move the square's marker and the new color swatch.
 */
final class SatValTouchListener implements View.OnTouchListener {
	final ColorPreference preference;

	/**
	 * Creates a <code>SatValTouchListener</code>.
	 * 
	 * @param pref
	 *            the color preference whose saturation and value are changed
	 */
	SatValTouchListener(ColorPreference pref) {
		preference = pref;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE
				|| action == MotionEvent.ACTION_UP) {
			int width = preference.satValView.getMeasuredWidth();
			int height = preference.satValView.getMeasuredHeight();
			float x = event.getX();
			float y = event.getY();

			// Touches outside the square are held at its edges.
			if (x < 0.f) {
				x = 0.f;
			}
			if (x > width) {
				x = width;
			}
			if (y < 0.f) {
				y = 0.f;
			}
			if (y > height) {
				y = height;
			}

			// The inverse of updateSatValMarker: on a 200x200 square, x = 100 and y = 150 give
			// saturation 0.5 and value 0.25.
			ColorPreference.setSaturation(preference, 1.f / width * x);
			ColorPreference.setBrightness(preference, 1.f - 1.f / height * y);

			preference.updateSatValMarker();
			preference.newColorView.setBackgroundColor(ColorPreference.getColor(preference));
			return true;
		}
		return false;
	}
}
