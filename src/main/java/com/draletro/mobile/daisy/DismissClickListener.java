package com.draletro.mobile.daisy;

import android.content.DialogInterface;

/**
 * Used for dialog buttons that only close the dialog, since an AlertDialog dismisses itself after
 * a button click.
 */
final class DismissClickListener implements DialogInterface.OnClickListener {
	final AbstractReaderActivity readerActivity;

	/**
	 * Creates a new <code>DismissClickListener</code> with the given
	 * <code>AbstractReaderActivity</code>.
	 * 
	 * @param activity
	 *            the activity using this listener
	 */
	DismissClickListener(AbstractReaderActivity activity) {
		readerActivity = activity;
	}

	/**
	 * Does nothing; the dialog is dismissed by the click itself.
	 * 
	 * @param dialog
	 *            the dialog that was clicked
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// We don't need to do anything here, this dismisses the dialog
		// automatically
	}
}
