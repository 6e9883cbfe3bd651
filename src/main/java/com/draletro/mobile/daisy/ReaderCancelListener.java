package com.draletro.mobile.daisy;

import android.content.DialogInterface;

/**
 * OnCancelListener that stops the AbstractReaderActivity when its dialog is
 * cancelled.
 */
final class ReaderCancelListener implements DialogInterface.OnCancelListener {
	final AbstractReaderActivity readerActivity;

	/**
	 * Creates a new <code>ReaderCancelListener</code> with the given
	 * <code>AbstractReaderActivity</code>.
	 * 
	 * @param activity
	 *            the activity using this listener
	 */
	ReaderCancelListener(AbstractReaderActivity activity) {
		readerActivity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Any cancel of the dialog, such as the back key, stops playback. A button that only
		// dismisses does not reach this listener.
		readerActivity.stopPlayback();
	}
}
