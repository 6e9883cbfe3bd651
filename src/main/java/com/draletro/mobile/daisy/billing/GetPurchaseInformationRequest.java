/*
 * Requests purchase information for the given notification ids and tags the request with a fresh
 * nonce from NonceStore. If the remote call fails, the nonce is removed from NonceStore again.
 */
package com.draletro.mobile.daisy.billing;

import android.os.Bundle;
import android.os.RemoteException;

final class GetPurchaseInformationRequest extends BillingRequest {
	final BillingService service;
	final String[] notifyIds;
	/**
	 * Set in execute before the remote call, so onError removes the same value that was sent.
	 */
	long nonce;

	public GetPurchaseInformationRequest(final BillingService service, final int fromIndex, final String[] notifyIds) {
		super(service, fromIndex);
		this.service = service;
		this.notifyIds = notifyIds;
	}

	@Override
	protected final long execute() throws RemoteException {
		nonce = NonceStore.generateNonce();
		final Bundle request = makeRequestBundle("GET_PURCHASE_INFORMATION");
		request.putLong("NONCE", nonce);
		request.putStringArray("NOTIFY_IDS", notifyIds);
		final Bundle response = BillingService.marketService.sendBillingRequest(request);
		handleResponse(response);
		return response.getLong("REQUEST_ID", BillingConstants.DEFAULT_REQUEST_ID);
	}

	@Override
	protected final void onError(final RemoteException e) {
		super.onError(e);
		// Runs after the base error handling, using the nonce that execute stored.
		NonceStore.removeNonce(nonce);
	}
}
