/*
 * Handles download messages on BookDetailsActivity's thread: byte counts move the progress bar,
 * and a status update either calls showLoggedIn on SUCCESS or shows the status text.
 */
package com.draletro.mobile.daisy.librivox;

import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draletro.mobile.daisy.ViewIds;
import com.draletro.mobile.daisy.download.DownloadStatus;

final class DownloadProgressHandler extends Handler {
	
	final BookDetailsActivity activity;
	
	DownloadProgressHandler(BookDetailsActivity activity){
		super();
		
		this.activity = activity;
	}
	
	@Override
	public final void handleMessage(final Message msg) {
		if(msg.getData().containsKey("downloaded_bytes")){
			// Computed in double to keep the fraction: 512 of 2048 bytes gives 25.0 and a bar
			// value of 25; a total of 0 gives Infinity or NaN, which the int cast turns into
			// Integer.MAX_VALUE or 0.
			double progress = (double)msg.getData().getLong("downloaded_bytes") 
					/ msg.getData().getLong("total_bytes") * 100;
			ProgressBar bar = (ProgressBar)activity.findViewById(ViewIds.downloadProgress);
			bar.setProgress((int)progress);
		}else if(msg.getData().containsKey("statusupdate")){
			final DownloadStatus status = DownloadStatus.fromCode(msg.getData().getInt("statusupdate"));
			if(status == DownloadStatus.SUCCESS){
				//done!
				activity.showLoggedIn();
			}else{
				//just change the text
				TextView lblState = (TextView)activity.findViewById(ViewIds.downloadState);
				lblState.setText(status.toString());
			}
		}
	}
}
