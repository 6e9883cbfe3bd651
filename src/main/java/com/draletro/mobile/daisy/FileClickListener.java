package com.draletro.mobile.daisy;

import android.content.DialogInterface;
import android.util.Log;

import java.io.File;

/**
 * OnClickListener that allows navigation through files in the file explorer.
 * The user is able to recursively navigate into directories in order to select
 * a book file.
 */
final class FileClickListener implements DialogInterface.OnClickListener {
	final FileExplorerActivity explorerActivity;

	/**
	 * Creates a new <code>FileClickListener</code> with the given
	 * <code>FileExplorerActivity</code>.
	 * 
	 * @param activity
	 *            the activity using this listener
	 */
	FileClickListener(FileExplorerActivity activity) {
		explorerActivity = activity;
	}

	/**
	 * Opens the file explorer at the position chosen by the user. If the user
	 * chose to move up into the parent directory, the file explorer returns to
	 * the parent dir. Otherwise if the user chose a file to open, tries to open
	 * the file.
	 * 
	 * @param dialog
	 *            the dialog to be dismissed
	 * @param which
	 *            the position selected by the user
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The chosen label is joined to currentDir with '/' to form the path to test.
		explorerActivity.currentPath = explorerActivity.entries[which].label;
		File file = new File(explorerActivity.currentDir + "/" + explorerActivity.currentPath);
		// Entering a directory pushes its name onto pendingFiles, and the up step later pops it.
		if (file.isDirectory()) {
			explorerActivity.atRoot = false;
			explorerActivity.pendingFiles.add(explorerActivity.currentPath);
			explorerActivity.storePrefs();
			explorerActivity.currentDir = new File("" + file);
			explorerActivity.refreshFileList();
			// Removing dialog 1000 before showing it again makes it rebuild with the refreshed
			// list.
			explorerActivity.removeDialog(1000);
			explorerActivity.showDialog(1000);
			Log.d("F_PATH", explorerActivity.currentDir.getAbsolutePath());
		}
		else if (explorerActivity.currentPath.equalsIgnoreCase("up") && !file.exists()) {
			String s_up = explorerActivity.pendingFiles.remove(explorerActivity.pendingFiles.size() - 1);
			// Cuts currentDir at the last occurrence of the popped name, so "/sdcard/books" with
			// "books" leaves "/sdcard/".
			explorerActivity.currentDir = new File(explorerActivity.currentDir.toString().substring(0,
					explorerActivity.currentDir.toString().lastIndexOf(s_up)));
			explorerActivity.storePrefs();

			// An empty stack means the starting directory has been reached again.
			if (explorerActivity.pendingFiles.isEmpty()) {
				explorerActivity.atRoot = true;
			}

			explorerActivity.refreshFileList();
			explorerActivity.removeDialog(1000);
			explorerActivity.showDialog(1000);
			Log.d("F_PATH", explorerActivity.currentDir.getAbsolutePath());
		}
		else {
			explorerActivity.addBookFromFile(file);
		}
	}
}
