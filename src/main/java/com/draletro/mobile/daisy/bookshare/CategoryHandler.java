/*
 * Turns the status_code from BookCategoryLoader into UI. Code 0 shows the categories; 3 (no data),
 * 2 (connection failure) and 1 (bad credentials) each show a toast. The progress dialog is then
 * closed.
 */
package com.draletro.mobile.daisy.bookshare;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class CategoryHandler extends Handler {

	final BookCategoryActivity activity;

	CategoryHandler(BookCategoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message message) {
		int statusCode = message.getData().getInt("status_code");

		// A result that arrives after the progress dialog has closed is ignored, and the screen is
		// left as it is.
		if (activity.progressDialog.isShowing() == true) {
			if (statusCode == 0) {
				this.activity.showCategories();
			} else if (statusCode == 3) {
				// A duration of 0 is Toast.LENGTH_SHORT.
				Toast.makeText(
						activity.getApplicationContext(),
						"No data returned from Bookshare.  The Bookshare service may be temporarily down.",
						0).show();
			} else if (statusCode == 2) {
				Toast.makeText(activity.getApplicationContext(),
						"Failed to connect to Bookshare",
						0).show();
			} else if (statusCode == 1) {
				Toast.makeText(activity.getApplicationContext(),
						"Username/Password Incorrect", 0)
						.show();
			}
			activity.progressDialog.dismiss();
		}
	}
}
