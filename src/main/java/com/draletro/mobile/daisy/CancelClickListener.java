package com.draletro.mobile.daisy;

import android.content.DialogInterface;

/**
 * Cancels the dialog when clicked.
 */
final class CancelClickListener implements DialogInterface.OnClickListener {
	final BookmarkActivity bookmarkActivity;

	/**
	 * Creates a new <code>CancelClickListener</code> with the given
	 * <code>BookmarkActivity</code>.
	 * 
	 * @param activity
	 *            the activity using this listener
	 */
	CancelClickListener(BookmarkActivity activity) {
		bookmarkActivity = activity;
	}

	/**
	 * Cancels the dialog.
	 * 
	 * @param dialog
	 *            the dialog to be canceled
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// cancel() rather than dismiss() also fires the dialog's OnCancelListener, if one is set.
		dialog.cancel();
	}
}
