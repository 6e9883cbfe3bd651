package com.draletro.mobile.daisy.settings;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.Preference;

/**
 * OK button of the color picker: stores the chosen color under the preference's key.
 */
final class ColorOkListener implements DialogInterface.OnClickListener {
	final ColorPreference preference;

	/**
	 * Creates a <code>ColorOkListener</code>.
	 * 
	 * @param pref
	 *            the color preference to store
	 */
	ColorOkListener(ColorPreference pref) {
		preference = pref;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		int color = ColorPreference.getColor(preference);

		// The color is stored only if the change listener, when there is one, accepts it.
		Preference.OnPreferenceChangeListener listener = preference
				.getOnPreferenceChangeListener();
		if (listener == null || listener.onPreferenceChange(preference, color)) {
			SharedPreferences.Editor editor = preference.getEditor();
			editor.putInt(preference.getKey(), color);
			editor.commit();
		}
	}
}
