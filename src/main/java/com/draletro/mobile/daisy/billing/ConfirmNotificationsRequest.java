/*
 * Sends a CONFIRM_NOTIFICATIONS request carrying the given notification ids to the market billing
 * service. The base class handles the response, and the method returns the service's request id.
 */
package com.draletro.mobile.daisy.billing;

import android.os.Bundle;
import android.os.RemoteException;

final class ConfirmNotificationsRequest extends BillingRequest {
	final BillingService service;
	final String[] notifyIds;

	public ConfirmNotificationsRequest(final BillingService service, final int startId, final String[] notifyIds) {
		super(service, startId);
		this.service = service;
		this.notifyIds = notifyIds;
	}

	@Override
	protected final long execute() throws RemoteException {
		final Bundle request = makeRequestBundle("CONFIRM_NOTIFICATIONS");
		request.putStringArray("NOTIFY_IDS", notifyIds);
		final Bundle response = BillingService.marketService.sendBillingRequest(request);
		handleResponse(response);
		// Falls back to DEFAULT_REQUEST_ID, which is -1, when the response has no REQUEST_ID.
		return response.getLong("REQUEST_ID", BillingConstants.DEFAULT_REQUEST_ID);
	}
}
