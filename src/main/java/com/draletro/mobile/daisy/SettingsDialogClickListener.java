/*
 * Dialog handler that, whichever button is pressed, opens the system Settings screen and then
 * closes the reader activity.
 */
package com.draletro.mobile.daisy;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * This does the right thing whether
 * the button was positive or negative
 */
final class SettingsDialogClickListener implements DialogInterface.OnClickListener
{
    final TextReaderActivity activity;

    SettingsDialogClickListener(final TextReaderActivity activt)
    {
    	this.activity = activt;
    }

	@Override
	public final void onClick(final DialogInterface dialog, final int value)
	{
		Intent intent;
        intent = new Intent(Settings.ACTION_SETTINGS);
        // Settings opens in a task of its own rather than on top of the reader's task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        
        // finish runs after startActivity, so the reader closes while Settings comes to the front.
        activity.finish();
	}
}
