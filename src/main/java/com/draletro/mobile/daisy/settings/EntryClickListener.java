package com.draletro.mobile.daisy.settings;

import android.view.View;
import android.widget.AdapterView;

import com.draletro.mobile.daisy.AppConstants;

import java.io.File;

/**
 * Moves the folder chooser into the touched folder, or to the parent folder for the "Up" entry.
 */
final class EntryClickListener implements AdapterView.OnItemClickListener {
	final FolderSelectPreference preference;

	/**
	 * Creates an <code>EntryClickListener</code>.
	 * 
	 * @param pref
	 *            the preference using this listener
	 */
	EntryClickListener(FolderSelectPreference pref) {
		preference = pref;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		FileEntry entry = preference.entries[position];
		File next;
		// The "Up" entry is told apart by its icon, so a folder named "Up" still opens.
		if (entry.iconRes == AppConstants.ICON_UP) {
			next = preference.currentDir.getParentFile();
		} else {
			next = new File(preference.currentDir, entry.name);
		}
		if (next == null || !next.isDirectory()) {
			return;
		}

		preference.currentDir = next;
		FolderSelectPreference.clearEntries(preference);
		preference.loadEntries();
	}
}
