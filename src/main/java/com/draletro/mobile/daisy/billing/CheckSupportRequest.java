/*
 * Asks the market billing service whether billing is supported by sending a
 * CHECK_BILLING_SUPPORTED bundle. It passes true to ResponseHandler only when the returned code
 * maps to RESULT_OK.
 */
package com.draletro.mobile.daisy.billing;

import android.os.Bundle;
import android.os.RemoteException;

final class CheckSupportRequest extends BillingRequest {
	final BillingService service;

	public CheckSupportRequest(final BillingService service) {
		super(service, -1);
		this.service = service;
	}

	@Override
	protected final long execute() throws RemoteException {
		final Bundle request = makeRequestBundle("CHECK_BILLING_SUPPORTED");
		final Bundle response = BillingService.marketService.sendBillingRequest(request);
		final int responseCodeIndex = response.getInt("RESPONSE_CODE");
		// fromOrdinal turns an out-of-range code into RESULT_ERROR, so such a code is reported as
		// unsupported.
		final ResponseCode responseCode = ResponseCode.fromOrdinal(responseCodeIndex);
		ResponseHandler.billingSupportedResponse(responseCode == ResponseCode.RESULT_OK);
		return BillingConstants.DEFAULT_REQUEST_ID;
	}
}
