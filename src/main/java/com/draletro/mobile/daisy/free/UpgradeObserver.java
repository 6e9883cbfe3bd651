package com.draletro.mobile.daisy.free;

import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.draletro.mobile.daisy.billing.PurchaseObserver;
import com.draletro.mobile.daisy.billing.PurchaseState;
import com.draletro.mobile.daisy.billing.RequestPurchase;
import com.draletro.mobile.daisy.billing.ResponseCode;

/**
* Billing callbacks for the {@link UpgradeTrial} activity.
*/
final class UpgradeObserver extends PurchaseObserver {
	
	final UpgradeTrial trial;
	
	public UpgradeObserver(UpgradeTrial activity, Handler handler) {
		super(activity, handler);
		trial = activity;
	}

	/**
	 * Restores the earlier purchases once, if in-app billing is supported.
	 * 
	 * @param supported
	 *            true if in-app billing is supported.
	 */
	@Override
	public final void onBillingSupported(boolean supported) {
		if (supported) {
	    	 if (!trial.purchaseStore.hasPurchase("purchases_restored")) {
                 // the purchases have not been restored yet, so ask the billing service for them
                 trial.billingService.restoreTransactions();
                 Toast.makeText(trial, R.string.restoring_transactions, Toast.LENGTH_LONG).show();
	    	 }
		}
	}

	 /**
     * Stores or removes the purchase of an item when its state changes.
     *
     * @param purchaseState the new state of the purchase
     * @param itemId the id of the purchased item
     * @param signature not used here
     */
    @Override
    public final void onPurchaseStateChange(PurchaseState purchaseState, String itemId, String signature) {
        Log.i("UpgradeTrial", "onPurchaseStateChange() itemId: " + itemId + " " + purchaseState);

        if (purchaseState == PurchaseState.PURCHASED) {
        	this.trial.purchaseStore.addPurchase(itemId);
        }else if (purchaseState == PurchaseState.REFUNDED){
        	this.trial.purchaseStore.removePurchase(itemId);
        }
    }

    /**
     * Logs the response to a purchase request.
     *
     * @param request the purchase request
     * @param responseCode the response of the billing service
     */
    @Override
    public final void onRequestPurchaseResponse(RequestPurchase request, ResponseCode responseCode) {
        
        if (responseCode == ResponseCode.RESULT_OK) {
            Log.i("UpgradeTrial", "purchase was successfully sent to server");
        } else if (responseCode == ResponseCode.RESULT_USER_CANCELED) {
            Log.i("UpgradeTrial", "user canceled purchase");
        } else {
            Log.i("UpgradeTrial", "purchase failed");
        }
    }

    /**
     * Remembers that the purchases have been restored.
     *
     * @param responseCode the response of the billing service
     */
    @Override
    public final void onRestoreTransactionsResponse(ResponseCode responseCode) {
        if (responseCode == ResponseCode.RESULT_OK) {
        	this.trial.purchaseStore.addPurchase("purchases_restored");
        }
    }


}
