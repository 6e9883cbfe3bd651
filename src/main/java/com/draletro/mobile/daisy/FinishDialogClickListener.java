/*
 * Dialog button handler that closes the reader activity whichever button is pressed; the dialog
 * and button index are ignored.
 */
package com.draletro.mobile.daisy;

import android.content.DialogInterface;

final class FinishDialogClickListener implements DialogInterface.OnClickListener
{
	final TextReaderActivity activity;
	
	FinishDialogClickListener(TextReaderActivity activt)
	{
		activity = activt;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) 
	{
		activity.finish();
	}	
}
