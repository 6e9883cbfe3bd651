/*
 * Positive button of the Wi-Fi warning in BookDetailsActivity; choosing Download starts the
 * download anyway through startDownload.
 */
package com.draletro.mobile.daisy.librivox;

import android.content.DialogInterface;

final class DownloadConfirmListener implements DialogInterface.OnClickListener{
	final BookDetailsActivity activity;
	
	DownloadConfirmListener(BookDetailsActivity activity){
		this.activity = activity;
	}
	
	public final void onClick(final DialogInterface dialog, final int which) {
        //force the download to continue
		activity.startDownload();
    }
}
