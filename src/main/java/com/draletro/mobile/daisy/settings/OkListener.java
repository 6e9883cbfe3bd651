package com.draletro.mobile.daisy.settings;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.Preference;

/**
 * OK button of the folder chooser: stores the folder being shown under the preference's key.
 */
final class OkListener implements DialogInterface.OnClickListener {
	final FolderSelectPreference preference;

	/**
	 * Creates an <code>OkListener</code>.
	 * 
	 * @param pref
	 *            the preference to store
	 */
	OkListener(FolderSelectPreference pref) {
		preference = pref;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String path = preference.currentDir.getAbsolutePath();

		// The path is stored only if the change listener, when there is one, accepts it.
		Preference.OnPreferenceChangeListener listener = preference
				.getOnPreferenceChangeListener();
		if (listener == null || listener.onPreferenceChange(preference, path)) {
			SharedPreferences.Editor editor = preference.getEditor();
			editor.putString(preference.getKey(), path);
			editor.commit();
		}
	}
}
