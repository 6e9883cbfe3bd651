package com.draletro.mobile.daisy.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.util.Log;

/**
 * Receives the answers of the billing service for one activity. Register it with
 * {@link ResponseHandler#register(PurchaseObserver)} while the activity is shown.
 */
public abstract class PurchaseObserver {
	private final Activity activity;
	private final Handler handler;

	/**
	 * @param activity
	 *            the activity that opens the store's buy page
	 * @param handler
	 *            the handler of the activity's thread, on which purchase state changes are delivered
	 */
	public PurchaseObserver(final Activity activity, final Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	/**
	 * Called with the answer to a check of billing support.
	 * 
	 * @param supported
	 *            true if in-app billing is supported
	 */
	public abstract void onBillingSupported(boolean supported);

	/**
	 * Called when the state of a purchase changes (bought, cancelled, refunded), also for restored
	 * purchases.
	 * 
	 * @param purchaseState
	 *            the new state
	 * @param itemId
	 *            the product id of the item
	 * @param signature
	 *            the store's signature of the data the state was read from
	 */
	public abstract void onPurchaseStateChange(PurchaseState purchaseState, String itemId, String signature);

	/**
	 * Called with the store's response code to a purchase request.
	 * 
	 * @param request
	 *            the purchase request
	 * @param responseCode
	 *            the response code
	 */
	public abstract void onRequestPurchaseResponse(RequestPurchase request, ResponseCode responseCode);

	/**
	 * Called with the store's response code to a restore transactions request.
	 * 
	 * @param responseCode
	 *            the response code
	 */
	public abstract void onRestoreTransactionsResponse(ResponseCode responseCode);

	/**
	 * Opens the store's buy page from the activity.
	 */
	final void startBuyPageActivity(final PendingIntent pendingIntent, final Intent intent) {
		try {
			activity.startIntentSender(pendingIntent.getIntentSender(), intent, 0, 0, 0);
		} catch (final IntentSender.SendIntentException e) {
			Log.e("PurchaseObserver", "error starting the buy page", e);
		}
	}

	/**
	 * Delivers a purchase state change on the activity's thread.
	 */
	final void postPurchaseStateChange(final PurchaseState purchaseState, final String itemId, final String signature) {
		handler.post(new PurchaseStateRunnable(this, purchaseState, itemId, signature));
	}
}
