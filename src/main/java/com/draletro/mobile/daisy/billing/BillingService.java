package com.draletro.mobile.daisy.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;

/**
 * Talks to the store's billing service. Screens use it as a plain object (after
 * {@link #setContext(Context)}) to send requests; {@link BillingReceiver} starts it as a service with
 * the store's broadcasts (IN_APP_NOTIFY, RESPONSE_CODE, PURCHASE_STATE_CHANGED).
 */
public class BillingService extends Service implements ServiceConnection {
	private static final String TAG = "BillingService";

	/** Intent action of the store's billing service. */
	private static final String MARKET_BILLING_SERVICE_ACTION = "com.android.vending.billing.MarketBillingService.BIND";

	/** Package of the store app; a service intent must name it (an implicit one is refused from Android 5). */
	private static final String MARKET_PACKAGE = "com.android.vending";

	/** Broadcast actions of the store. */
	static final String ACTION_NOTIFY = "com.android.vending.billing.IN_APP_NOTIFY";
	static final String ACTION_RESPONSE_CODE = "com.android.vending.billing.RESPONSE_CODE";
	static final String ACTION_PURCHASE_STATE_CHANGED = "com.android.vending.billing.PURCHASE_STATE_CHANGED";

	/** Extras of the store's broadcasts. */
	private static final String NOTIFICATION_ID = "notification_id";
	private static final String INAPP_SIGNED_DATA = "inapp_signed_data";
	private static final String INAPP_SIGNATURE = "inapp_signature";
	private static final String INAPP_REQUEST_ID = "request_id";
	private static final String INAPP_RESPONSE_CODE = "response_code";

	/** The store's billing service while it is connected. */
	static IMarketBillingService marketService;

	/** Requests waiting for the store's service to be connected. */
	static final LinkedList<BillingRequest> pendingRequests = new LinkedList<BillingRequest>();

	/** Requests sent, by request id, waiting for their response code. */
	static final HashMap<Long, BillingRequest> sentRequests = new HashMap<Long, BillingRequest>();

	public BillingService() {
		super();
	}

	/**
	 * Lets a screen use this class as a plain object.
	 * 
	 * @param context
	 *            the context that binds the store's service
	 */
	public void setContext(final Context context) {
		attachBaseContext(context);
	}

	@Override
	public IBinder onBind(final Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		handleCommand(intent, startId);
		return START_NOT_STICKY;
	}

	/**
	 * Handles a broadcast of the store that {@link BillingReceiver} passed on.
	 */
	final void handleCommand(final Intent intent, final int startId) {
		final String action = intent.getAction();
		if (ACTION_NOTIFY.equals(action)) {
			getPurchaseInformation(startId, new String[] { intent.getStringExtra(NOTIFICATION_ID) });
		} else if (ACTION_PURCHASE_STATE_CHANGED.equals(action)) {
			purchaseStateChanged(startId, intent.getStringExtra(INAPP_SIGNED_DATA), intent.getStringExtra(INAPP_SIGNATURE));
		} else if (ACTION_RESPONSE_CODE.equals(action)) {
			final long requestId = intent.getLongExtra(INAPP_REQUEST_ID, -1);
			final int responseCodeIndex = intent.getIntExtra(INAPP_RESPONSE_CODE, ResponseCode.RESULT_ERROR.ordinal());
			checkResponseCode(requestId, ResponseCode.fromOrdinal(responseCodeIndex));
		} else {
			Log.w(TAG, "unexpected action: " + action);
		}
	}

	/**
	 * Binds the store's billing service; queued requests run once it is connected.
	 * 
	 * @return true if binding started
	 */
	final boolean bindToMarketBilling() {
		try {
			if (bindService(new Intent(MARKET_BILLING_SERVICE_ACTION).setPackage(MARKET_PACKAGE), this, Context.BIND_AUTO_CREATE)) {
				return true;
			}
			Log.e(TAG, "could not bind to the billing service");
		} catch (final SecurityException e) {
			Log.e(TAG, "not allowed to bind to the billing service", e);
		}
		return false;
	}

	/**
	 * Asks the store whether in-app billing is supported; the answer goes to the observer's
	 * onBillingSupported.
	 * 
	 * @return true if the request was sent or queued
	 */
	public boolean checkBillingSupported() {
		return new CheckSupportRequest(this).runRequest();
	}

	/**
	 * Asks the store to sell an item; the store's buy page opens from the registered observer.
	 * 
	 * @param productId
	 *            the product id of the item
	 * @param developerPayload
	 *            data returned with the purchase state, or null
	 * @return true if the request was sent or queued
	 */
	public boolean requestPurchase(final String productId, final String developerPayload) {
		return new RequestPurchase(this, productId, developerPayload).runRequest();
	}

	/**
	 * Asks the store for all earlier purchases; they arrive as purchase state changes.
	 * 
	 * @return true if the request was sent or queued
	 */
	public boolean restoreTransactions() {
		return new RestoreTransactionsRequest(this).runRequest();
	}

	/**
	 * Tells the store that the purchase states of these notifications were taken.
	 */
	final boolean confirmNotifications(final int startId, final String[] notifyIds) {
		return new ConfirmNotificationsRequest(this, startId, notifyIds).runRequest();
	}

	/**
	 * Asks the store for the purchase states of these notifications.
	 */
	final boolean getPurchaseInformation(final int startId, final String[] notifyIds) {
		return new GetPurchaseInformationRequest(this, startId, notifyIds).runRequest();
	}

	/**
	 * Passes the store's purchase states to the observer and confirms the notifications it took.
	 * 
	 * @param signedData
	 *            the JSON text of the purchase states
	 * @param signature
	 *            the store's signature of signedData
	 */
	private void purchaseStateChanged(final int startId, final String signedData, final String signature) {
		final ArrayList<String> notifyIds = new ArrayList<String>();
		try {
			final JSONObject data = new JSONObject(signedData);
			final long nonce = data.optLong("nonce");
			if (!NonceStore.isNonceKnown(nonce)) {
				Log.w(TAG, "purchase states with an unknown nonce: " + nonce);
				return;
			}
			NonceStore.removeNonce(nonce);
			final JSONArray orders = data.optJSONArray("orders");
			final int count = orders == null ? 0 : orders.length();
			for (int i = 0; i < count; i++) {
				final JSONObject order = orders.getJSONObject(i);
				final PurchaseState purchaseState = PurchaseState.fromOrdinal(order.getInt("purchaseState"));
				final String itemId = order.getString("productId");
				// A notification stays unconfirmed when no observer took it, so the store sends it again.
				if (ResponseHandler.purchaseResponse(purchaseState, itemId, signature) && order.has("notificationId")) {
					notifyIds.add(order.getString("notificationId"));
				}
			}
		} catch (final JSONException e) {
			Log.e(TAG, "bad purchase states", e);
			return;
		}
		if (!notifyIds.isEmpty()) {
			confirmNotifications(startId, notifyIds.toArray(new String[notifyIds.size()]));
		}
	}

	/**
	 * Gives the store's response code to the request it answers.
	 */
	private void checkResponseCode(final long requestId, final ResponseCode responseCode) {
		final BillingRequest request = sentRequests.remove(requestId);
		if (request != null) {
			request.onResponseCode(responseCode);
		}
	}

	/**
	 * Runs the queued requests; stops the service once the requests of its commands are done.
	 */
	private void runPendingRequests() {
		int maxStartId = -1;
		BillingRequest request;
		while ((request = pendingRequests.peek()) != null) {
			if (!request.runIfConnected()) {
				// The store's service is gone: the rest stays queued and runs when the next request binds it.
				return;
			}
			pendingRequests.remove();
			if (maxStartId < request.getStartId()) {
				maxStartId = request.getStartId();
			}
		}
		if (maxStartId >= 0) {
			stopSelf(maxStartId);
		}
	}

	/**
	 * Unbinds the store's billing service, if it is bound.
	 */
	public void unbind() {
		try {
			unbindService(this);
		} catch (final IllegalArgumentException e) {
			// not bound
		}
	}

	@Override
	public void onServiceConnected(final ComponentName name, final IBinder service) {
		marketService = IMarketBillingService.Stub.asInterface(service);
		runPendingRequests();
	}

	@Override
	public void onServiceDisconnected(final ComponentName name) {
		Log.w(TAG, "billing service disconnected");
		marketService = null;
	}
}
