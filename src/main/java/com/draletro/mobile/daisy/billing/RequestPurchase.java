/*
 * Sends one REQUEST_PURCHASE bundle to the billing service, checks the reply with handleResponse
 * and gives its buy page intent to ResponseHandler, whose registered observer opens it;
 * onResponseCode forwards the store's response code to that observer.
 */
package com.draletro.mobile.daisy.billing;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

/**
 * REQUEST_PURCHASE: asks the store to sell an item. The store answers with the intent of its buy
 * page, which the registered observer opens.
 */
public final class RequestPurchase extends BillingRequest {
	final String productId;
	final String developerPayload;

	RequestPurchase(final BillingService service, final String productId, final String developerPayload) {
		super(service, -1);
		this.productId = productId;
		this.developerPayload = developerPayload;
	}

	@Override
	protected final long execute() throws RemoteException {
		final Bundle request = makeRequestBundle("REQUEST_PURCHASE");
		request.putString("ITEM_ID", productId);
		// A null payload leaves the DEVELOPER_PAYLOAD key out of the request.
		if (developerPayload != null) {
			request.putString("DEVELOPER_PAYLOAD", developerPayload);
		}
		final Bundle response = BillingService.marketService.sendBillingRequest(request);
		handleResponse(response);
		final PendingIntent pendingIntent = response.getParcelable("PURCHASE_INTENT");
		// With no buy page intent there is nothing to open, so the default id is returned instead
		// of the store's REQUEST_ID.
		if (pendingIntent == null) {
			Log.e("RequestPurchase", "no buy page for " + productId);
			return BillingConstants.DEFAULT_REQUEST_ID;
		}
		// A new empty Intent is passed as the fill-in intent for startIntentSender.
		ResponseHandler.buyPageIntentResponse(pendingIntent, new Intent());
		// A reply without REQUEST_ID also yields the default id.
		return response.getLong("REQUEST_ID", BillingConstants.DEFAULT_REQUEST_ID);
	}

	@Override
	protected final void onResponseCode(final ResponseCode responseCode) {
		ResponseHandler.requestPurchaseResponse(this, responseCode);
	}
}
