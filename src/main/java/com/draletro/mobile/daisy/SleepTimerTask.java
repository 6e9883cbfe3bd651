package com.draletro.mobile.daisy;

import android.os.AsyncTask;

/**
 * AsyncTask used to determine whether or not the sleep timer has gone off.
 */
final class SleepTimerTask extends AsyncTask<Integer, Void, Boolean> {
	final AbstractReaderActivity readerActivity;
	int elapsedSeconds = 0;

	SleepTimerTask(AbstractReaderActivity activity) {
		readerActivity = activity;
	}

	/**
	 * Counts one step per second until the timer's minutes have passed or the timer
	 * is cancelled (set to -1).
	 * 
	 * @return <code>true</code> when the timer has finished,
	 *         <code>false</code> when it was cancelled
	 */
	@Override
	protected Boolean doInBackground(Integer... args) {
		// The field is re-read on every pass, so setting it to -1 elsewhere ends the loop with
		// FALSE. The args are not used.
		while (readerActivity.sleepTimerMinutes != -1) {
			elapsedSeconds++;
			// The count goes up before the comparison, so a value of 2 returns after 120 sleeps
			// and 0 returns at once.
			if (elapsedSeconds > readerActivity.sleepTimerMinutes * 60) { return Boolean.TRUE; }
			try {
				Thread.sleep(1000);
			}
			catch (InterruptedException e) {}
		}
		return Boolean.FALSE;
	}

	/**
	 * When the sleep timer goes off, the reader activity finishes.
	 */
	@Override
	protected void onPostExecute(Boolean result) {
		// The identity check works because doInBackground returns the Boolean.TRUE constant
		// itself.
		if (result == Boolean.TRUE) {
			readerActivity.finish();
		}
	}
}
