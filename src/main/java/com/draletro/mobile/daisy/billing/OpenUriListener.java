package com.draletro.mobile.daisy.billing;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class OpenUriListener implements DialogInterface.OnClickListener {
	final Dungeons dungeons;
	private final Uri uri;

	OpenUriListener(final Dungeons dungeons, final Uri uri) {
		this.dungeons = dungeons;
		this.uri = uri;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// The button pressed is not checked, so any button of the dialog opens the uri.
		final Intent intent = new Intent("android.intent.action.VIEW", uri);
		dungeons.startActivity(intent);
	}
}
