/*
 * Handles a sleep-timer choice: it stores the chosen minute count on the reader activity, shows a
 * toast, and starts a SleepTimerTask that polls that field.
 */
package com.draletro.mobile.daisy;

import android.content.DialogInterface;
import android.widget.Toast;

final class SleepTimerClickListener implements DialogInterface.OnClickListener {
	final AbstractReaderActivity readerActivity;

	SleepTimerClickListener(AbstractReaderActivity activity) {
		readerActivity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which indexes the sleepTimerValues integer resource, so the dialog items must be listed
		// in the same order as that array.
		readerActivity.sleepTimerMinutes = readerActivity.getResources().getIntArray(ArrayIds.sleepTimerValues)[which];
		Toast.makeText(readerActivity.getApplicationContext(), "Sleep Timer Set", Toast.LENGTH_SHORT).show();
		new SleepTimerTask(readerActivity).execute(readerActivity.sleepTimerMinutes);
	}
}
