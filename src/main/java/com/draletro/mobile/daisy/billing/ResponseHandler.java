package com.draletro.mobile.daisy.billing;

import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

/**
 * Routes the answers of the billing service to the one registered {@link PurchaseObserver}.
 * Answers that arrive while no observer is registered are dropped.
 */
public final class ResponseHandler {
	private static final String TAG = "ResponseHandler";
	private static PurchaseObserver observer;

	private ResponseHandler() {
	}

	/**
	 * Makes the observer the receiver of all further answers.
	 * 
	 * @param purchaseObserver
	 *            the observer
	 */
	public static synchronized void register(final PurchaseObserver purchaseObserver) {
		observer = purchaseObserver;
	}

	/**
	 * Removes the registered observer.
	 */
	public static synchronized void unregister() {
		observer = null;
	}

	/**
	 * Passes on the answer to CHECK_BILLING_SUPPORTED.
	 */
	static synchronized void billingSupportedResponse(final boolean supported) {
		if (observer != null) {
			observer.onBillingSupported(supported);
		}
	}

	/**
	 * Has the registered observer open the store's buy page.
	 */
	static synchronized void buyPageIntentResponse(final PendingIntent pendingIntent, final Intent intent) {
		if (observer == null) {
			Log.w(TAG, "no observer to open the buy page");
			return;
		}
		observer.startBuyPageActivity(pendingIntent, intent);
	}

	/**
	 * Passes on the response code to a REQUEST_PURCHASE.
	 */
	static synchronized void requestPurchaseResponse(final RequestPurchase request, final ResponseCode responseCode) {
		if (observer != null) {
			observer.onRequestPurchaseResponse(request, responseCode);
		}
	}

	/**
	 * Passes on the response code to a RESTORE_TRANSACTIONS.
	 */
	static synchronized void responseCodeReceived(final ResponseCode responseCode) {
		if (observer != null) {
			observer.onRestoreTransactionsResponse(responseCode);
		}
	}

	/**
	 * Passes on the new state of a purchase.
	 * 
	 * @return true if an observer was registered to take it
	 */
	static synchronized boolean purchaseResponse(final PurchaseState purchaseState, final String itemId, final String signature) {
		if (observer == null) {
			return false;
		}
		observer.postPurchaseStateChange(purchaseState, itemId, signature);
		return true;
	}
}
