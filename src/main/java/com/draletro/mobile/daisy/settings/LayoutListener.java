package com.draletro.mobile.daisy.settings;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Places the color picker's markers once the dialog has been laid out, since measured sizes are 0
 * before that. It runs once and then removes itself.
 */
final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final ColorPreference preference;
	final View view;

	/**
	 * Creates a <code>LayoutListener</code>.
	 * 
	 * @param pref
	 *            the color preference whose markers are placed
	 * @param v
	 *            the dialog's root view
	 */
	LayoutListener(ColorPreference pref, View v) {
		preference = pref;
		view = v;
	}

	@Override
	public void onGlobalLayout() {
		preference.updateHueMarker();
		preference.updateSatValMarker();
		// Moving the markers asks for another layout, so the listener must not stay registered.
		view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	}
}
