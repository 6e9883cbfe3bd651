package com.draletro.mobile.daisy.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Takes the store's billing broadcasts and passes them to {@link BillingService}, which may have to
 * bind the store's service to answer them.
 */
public class BillingReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if (BillingService.ACTION_NOTIFY.equals(action) || BillingService.ACTION_RESPONSE_CODE.equals(action)
				|| BillingService.ACTION_PURCHASE_STATE_CHANGED.equals(action)) {
			final Intent command = new Intent(intent);
			command.setClass(context, BillingService.class);
			context.startService(command);
		} else {
			Log.w("BillingReceiver", "unexpected action: " + action);
		}
	}
}
