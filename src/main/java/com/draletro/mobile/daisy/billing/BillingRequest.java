package com.draletro.mobile.daisy.billing;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

/**
 * One request to the store's billing service. It runs at once when the service is bound, else it
 * waits in the queue of {@link BillingService} until the service is connected.
 */
abstract class BillingRequest {
	private static final String TAG = "BillingRequest";

	private final BillingService owner;
	private final int startId;
	private long requestId;

	/**
	 * @param service
	 *            the billing service that sends the request
	 * @param startId
	 *            the start id of the service command the request belongs to, -1 for none
	 */
	BillingRequest(final BillingService service, final int startId) {
		this.owner = service;
		this.startId = startId;
	}

	final int getStartId() {
		return startId;
	}

	/**
	 * Runs the request now, or binds the store's service and queues the request.
	 * 
	 * @return true if the request was sent or queued
	 */
	final boolean runRequest() {
		if (runIfConnected()) {
			return true;
		}
		if (owner.bindToMarketBilling()) {
			BillingService.pendingRequests.add(this);
			return true;
		}
		return false;
	}

	/**
	 * Runs the request if the store's service is connected.
	 * 
	 * @return true if the request was sent
	 */
	final boolean runIfConnected() {
		if (BillingService.marketService != null) {
			try {
				requestId = execute();
				if (requestId >= 0) {
					// The answer comes later with this id, see BillingService.checkResponseCode.
					BillingService.sentRequests.put(requestId, this);
				}
				return true;
			} catch (final RemoteException e) {
				onError(e);
			}
		}
		return false;
	}

	/**
	 * Called when the store's service failed; it is dropped so the next request binds it again.
	 * 
	 * @param e
	 *            the failure
	 */
	protected void onError(final RemoteException e) {
		Log.w(TAG, "remote billing service crashed", e);
		BillingService.marketService = null;
	}

	/**
	 * Called when the store sends the response code for this request. Does nothing by default.
	 * 
	 * @param responseCode
	 *            the response code
	 */
	protected void onResponseCode(final ResponseCode responseCode) {
	}

	/**
	 * Makes the bundle every request starts with.
	 * 
	 * @param method
	 *            the name of the request, e.g. "REQUEST_PURCHASE"
	 * @return the bundle with the request name, api version and package name
	 */
	protected Bundle makeRequestBundle(final String method) {
		final Bundle request = new Bundle();
		request.putString("BILLING_REQUEST", method);
		request.putInt("API_VERSION", 1);
		request.putString("PACKAGE_NAME", owner.getPackageName());
		return request;
	}

	/**
	 * Logs the response code of an immediate answer.
	 * 
	 * @param response
	 *            the answer of sendBillingRequest
	 */
	protected void handleResponse(final Bundle response) {
		final ResponseCode responseCode = ResponseCode.fromOrdinal(response.getInt("RESPONSE_CODE"));
		Log.i(TAG, getClass().getSimpleName() + " received " + responseCode);
	}

	/**
	 * Sends the request to {@link BillingService#marketService}.
	 * 
	 * @return the request id given by the store, or {@link BillingConstants#DEFAULT_REQUEST_ID}
	 * @throws RemoteException
	 *             if the store's service failed
	 */
	protected abstract long execute() throws RemoteException;
}
