/*
 * Asks the billing service to restore past transactions under a new nonce. The base class handles
 * the response, and its response code goes to ResponseHandler. If the remote call fails, the nonce
 * is dropped from NonceStore.
 */
package com.draletro.mobile.daisy.billing;

import android.os.Bundle;
import android.os.RemoteException;

public final class RestoreTransactionsRequest extends BillingRequest {
	final BillingService service;
	/**
	 * Kept so that onError removes the nonce that execute generated.
	 */
	long nonce;

	public RestoreTransactionsRequest(final BillingService service) {
		super(service, -1);
		this.service = service;
	}

	@Override
	protected final long execute() throws RemoteException {
		nonce = NonceStore.generateNonce();
		final Bundle request = makeRequestBundle("RESTORE_TRANSACTIONS");
		request.putLong("NONCE", nonce);
		final Bundle response = BillingService.marketService.sendBillingRequest(request);
		handleResponse(response);
		return response.getLong("REQUEST_ID", BillingConstants.DEFAULT_REQUEST_ID);
	}

	@Override
	protected final void onError(final RemoteException e) {
		super.onError(e);
		NonceStore.removeNonce(nonce);
	}

	@Override
	protected final void onResponseCode(final ResponseCode responseCode) {
		ResponseHandler.responseCodeReceived(responseCode);
	}
}
