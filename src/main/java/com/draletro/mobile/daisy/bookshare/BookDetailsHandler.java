/*
 * Updates the book details screen from two kinds of messages. Download progress messages set the
 * progress bar to a percentage. Status messages reveal the logout button on success and otherwise
 * show the status as text.
 */
package com.draletro.mobile.daisy.bookshare;

import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draletro.mobile.daisy.ViewIds;
import com.draletro.mobile.daisy.download.DownloadStatus;

final class BookDetailsHandler extends Handler {

	final BookDetailsActivity activity;

	BookDetailsHandler(BookDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message message) {
		if (message.getData().containsKey("downloaded_bytes")) {
			long downloaded = message.getData().getLong("downloaded_bytes");
			long total = message.getData().getLong("total_bytes");
			// Percentage of the total bytes received. For example, 512 of 2048 bytes gives 25.0,
			// and the int cast below truncates fractions.
			double percent = (double) downloaded / (double) total * 100.0D;
			((ProgressBar) this.activity.findViewById(ViewIds.DOWNLOAD_PROGRESS))
					.setProgress((int) percent);
		} else if (message.getData().containsKey("statusupdate")) {
			DownloadStatus status = DownloadStatus.fromCode(message.getData()
					.getInt("statusupdate"));
			// Only a successful status reaches showLogoutButton; every other status is written to
			// the status text view.
			if (status == DownloadStatus.SUCCESS)
				this.activity.showLogoutButton();
			else {
				((TextView) this.activity.findViewById(ViewIds.DOWNLOAD_STATUS))
						.setText(status.toString());
			}
		}
	}
}
