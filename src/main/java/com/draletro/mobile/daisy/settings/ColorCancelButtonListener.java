package com.draletro.mobile.daisy.settings;

import android.content.DialogInterface;

/**
 * Cancel button of the color picker: drops the picked color.
 */
final class ColorCancelButtonListener implements DialogInterface.OnClickListener {
	final ColorPreference preference;

	/**
	 * Creates a <code>ColorCancelButtonListener</code>.
	 * 
	 * @param pref
	 *            the color preference to restore
	 */
	ColorCancelButtonListener(ColorPreference pref) {
		preference = pref;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ColorCancelListener.restoreColor(preference);
	}
}
