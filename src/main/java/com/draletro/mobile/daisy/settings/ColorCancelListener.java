package com.draletro.mobile.daisy.settings;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/**
 * Called when the color picker is cancelled (back key or a touch outside): drops the picked color.
 */
final class ColorCancelListener implements DialogInterface.OnCancelListener {
	final ColorPreference preference;

	/**
	 * Creates a <code>ColorCancelListener</code>.
	 * 
	 * @param pref
	 *            the color preference to restore
	 */
	ColorCancelListener(ColorPreference pref) {
		preference = pref;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		restoreColor(preference);
	}

	/**
	 * The touch listeners change the preference's color while the dialog is open. This puts back
	 * the color the dialog opened with, which the old color swatch still shows.
	 */
	static void restoreColor(ColorPreference preference) {
		Drawable background = preference.oldColorView.getBackground();
		if (background instanceof ColorDrawable) {
			Color.colorToHSV(((ColorDrawable) background).getColor(), preference.hsv);
		}
	}
}
