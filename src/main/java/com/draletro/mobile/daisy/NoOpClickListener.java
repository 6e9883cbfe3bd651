package com.draletro.mobile.daisy;

import android.content.DialogInterface;

/**
 * For dialog buttons that need no action, since the dialog closes by itself.
 */
final class NoOpClickListener implements DialogInterface.OnClickListener {
	final LibraryActivity libraryActivity;

	/**
	 * Creates a new <code>NoOpClickListener</code>.
	 * 
	 * @param activity
	 *            the activity using this listener
	 */
	NoOpClickListener(LibraryActivity activity) {
		libraryActivity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// No-op
	}
}
