/*
 * Lets the user pick a book file from the book directory in a dialog and queues it for processing.
 * The button calls refreshFileList, which lists the directory through BookFileFilter into
 * FileEntry rows and a FileListAdapter. It then calls showDialog(1000), whose dialog uses that
 * adapter with FileClickListener. addBookFromFile stores an OPF or NCC choice as a manual download
 * and starts DownloadService.
 */
package com.draletro.mobile.daisy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.draletro.mobile.daisy.c.a.database.BookCategory;
import com.draletro.mobile.daisy.c.a.database.BookDatabase;
import com.draletro.mobile.daisy.c.a.database.BookSource;
import com.draletro.mobile.daisy.download.DownloadItem;
import com.draletro.mobile.daisy.download.DownloadService;
import com.draletro.mobile.daisy.download.DownloadStatus;
import com.draletro.mobile.daisy.settings.TextSettingsActivity;

import java.io.File;
import java.util.ArrayList;

public class FileExplorerActivity extends Activity implements View.OnClickListener {

	ListAdapter adapter;
	FileEntry[] entries;
	File currentDir;
	String currentPath;
	ArrayList<String> pendingFiles = new ArrayList<String>();
	/**
	 * When false, refreshFileList puts an "Up" row at index 0.
	 */
	Boolean atRoot = true;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		currentDir = new File(TextSettingsActivity.getBookDirectory(this));
		setContentView(LayoutIds.manual_download);

		Button button = (Button) findViewById(ViewIds.choose_file_button);
		button.setOnClickListener(this);
	}

	final void refreshFileList() {
		try {
			// Creates the book directory if needed, so the listing below has a folder to read.
			currentDir.mkdirs();
		} catch (SecurityException e) {
			Log.e("F_PATH", "unable to write on the sd card ");
		}
		if (currentDir.exists()) {
			BookFileFilter filter = new BookFileFilter(this);
			String[] fList = currentDir.list(filter);
			// A null listing, which File.list returns for a non-directory or an I/O error, leaves
			// entries as it was.
			if (fList != null) {
				entries = new FileEntry[fList.length];
				for (int i = 0; i < fList.length; i++) {
					entries[i] = new FileEntry(this, fList[i],
							AppConstants.file_icon);

					// Convert into file path
					File sel = new File(currentDir, fList[i]);

					// Set drawables
					if (sel.isDirectory()) {
						entries[i].iconResId = AppConstants.folder_icon;
						Log.d("DIRECTORY", entries[i].label);
					} else {
						Log.d("FILE", entries[i].label);
					}
				}
			}
			if (!atRoot) {
				// Shifts each entry one place right; e.g. three files move to indices 1 to 3,
				// leaving index 0 for the Up row.
				FileEntry[] oldList = entries;
				entries = new FileEntry[oldList.length + 1];
				for (int i = 0; i < oldList.length; i++) {
					entries[i + 1] = oldList[i];
				}
				entries[0] = new FileEntry(this, "Up", AppConstants.up_icon);
			}
		} else {
			Log.e("F_PATH", "path does not exist");
		}
		// Built even when the folder is missing, from whatever entries holds at that point.
		adapter = new FileListAdapter(this, this, entries);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		AlertDialog dialog;

		// With nothing listed, the dialog is created empty rather than from an adapter over no
		// entries.
		if (entries == null) {
			Log.e("F_PATH", "No files loaded");
			dialog = builder.create();
			return dialog;
		}

		switch (id) {
		case 1000:
			builder.setTitle("Choose your file");
			builder.setAdapter(adapter, new FileClickListener(this));
			break;
		}
		dialog = builder.show();
		return dialog;
	}

	/**
	 * Remembers the folder being browsed in this screen's preferences.
	 */
	final void storePrefs() {
		getPreferences(MODE_PRIVATE).edit().putString("current_dir", currentDir.getAbsolutePath()).commit();
	}

	// Queues a chosen OPF or NCC file as a manual book for processing
	void addBookFromFile(File file) {
		BookDatabase bookStore = new BookDatabase(this);
		// Only a file ending in .opf, in any case, or named ncc.html is queued, and its parent
		// folder becomes the book folder.
		if (file.getName().toLowerCase().endsWith(".opf") || file.getName().equalsIgnoreCase("ncc.html")) {
			File bookDir = new File(file.getParent());
			DownloadItem record = new DownloadItem(BookSource.MANUAL, BookCategory.UNKNOWN.getId(), file.getName(),
					"", file.getAbsolutePath(), null, bookDir);
			// The record enters in RETRYING_PROCESSING, the same status the library's Retry
			// Processing action sets.
			record.setStatus(DownloadStatus.RETRYING_PROCESSING);
			bookStore.insertDownload(record);
		}
		// Each call opens its own database connection and closes it here.
		bookStore.close();
		startService(new Intent(getApplicationContext(), DownloadService.class));
		Toast.makeText(this, "Book has been added to your library", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ViewIds.choose_file_button) {
			// Rebuilding first puts entries and adapter in place before onCreateDialog needs them.
			refreshFileList();
			showDialog(1000);
			Log.d("F_PATH", currentDir.getAbsolutePath());
		}

	}

}
