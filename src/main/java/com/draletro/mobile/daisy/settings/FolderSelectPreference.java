package com.draletro.mobile.daisy.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.DialogPreference;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.draletro.mobile.daisy.AppConstants;

import java.io.File;
import java.io.FilenameFilter;

public class FolderSelectPreference extends DialogPreference {
	final static String TAG = FolderSelectPreference.class.getSimpleName();

	private ArrayAdapter adapter;

	/**
	 * Stays null until loadEntries produces a listing or an "Up" entry. clearEntries sets it back
	 * to null.
	 */
	FileEntry[] entries;

	final Context context;

	File currentDir;

	String label;

	static void clearEntries(FolderSelectPreference preference) {
		preference.entries = null;
	}

	public FolderSelectPreference(Context context) {
		super(context, null);
		this.context = context;
	}
	
	final void loadEntries() {
		String list[];
		FileEntry newEntries[];

		/* check to see if path exists */
		if (currentDir.exists()) {
			/* get file list */
			FilenameFilter filter = new EntryFilter(this);
			// File.list returns null if the path is not a directory or an I/O error occurs. In
			// that case entries keeps whatever it held before.
			list = currentDir.list(filter);

			/* create a file list */
			if (list != null) {
				entries = new FileEntry[list.length];

				/* insert entries into the list */
				for (int i = 0; i < list.length; i++) {
					entries[i] = new FileEntry(this, list[i],
							AppConstants.ICON_FILE);
					// Every name starts with the file icon, and only directories switch to the
					// folder icon.
					if (new File(currentDir, list[i]).isDirectory()) {
						entries[i].iconRes = AppConstants.ICON_FOLDER;
						Log.d("DIRECTORY", entries[i].name);
					} else {
						Log.d("FILE", entries[i].name);
					}
				}
			}

			/* if not the root directory */
			if (!currentDir.getAbsolutePath().equals("/")) {
				/* make room for the up entry in front */
				if (entries != null) {
					// Shifts the entries one slot so "Up" is always at index 0 except at "/".
					// Three names give an array of four.
					newEntries = new FileEntry[entries.length + 1];
					for (int i = 0; i < entries.length; i++) {
						newEntries[i + 1] = entries[i];
					}
				} else {
					newEntries = new FileEntry[1];
				}

				/* add the up entry */
				newEntries[0] = new FileEntry(this, "Up", AppConstants.ICON_UP);
				entries = newEntries;
			}
		} else {
			// When the path is missing, entries is left as it was.
			Log.e(TAG, "path does not exist");
		}

		/* if there is no adapter then create a new one */
		if (this.adapter == null) {
			// The adapter is built only once, from the first array. Later loads only notify it of
			// changes.
			this.adapter = new EntryAdapter(this, context, entries);
		}

		/* notify data changed */
		else {
			this.adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		super.onPrepareDialogBuilder(builder);

		/* get the path from preferences */
		currentDir = new File(TextSettingsActivity.getFolderPath(this.context));

		/* load files from the location */
		loadEntries();

		/* if there are no entries */
		if (this.entries == null) {
			// With no entries, the dialog gets neither a list nor an OK button.
			Log.e(TAG, "No files loaded");
		} else {
			builder.setTitle("Choose a Directory");

			/* create and set the adapter */
			ListView listView = new ListView(this.context);
			listView.setAdapter(this.adapter);
			listView.setOnItemClickListener(new EntryClickListener(this));

			builder.setView(listView);

			builder.setPositiveButton("OK", new OkListener(this));
		}
	}

}
