/*
 * Stand-in for the store app's in-app billing service (Market In-app Billing v2, bound with the action
 * com.android.vending.billing.MarketBillingService.BIND), which is not available here. It supports
 * billing and always answers unpaid: a purchase request ends with the buyer cancelling, and a restore
 * returns only purchases a test has reported itself with reportPurchase(...). Its answers go to the app
 * as the store's broadcasts (RESPONSE_CODE, IN_APP_NOTIFY, PURCHASE_STATE_CHANGED).
 *
 * It is a binder in this process; the start and tests have bindService hand it out for the action.
 */
package standin;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IMarketBillingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StoreBillingService extends IMarketBillingService.Stub {

	/** The intent action the app binds the store's billing service with. */
	public static final String ACTION = "com.android.vending.billing.MarketBillingService.BIND";

	/** The component the store's billing service would have. */
	public static final ComponentName COMPONENT = new ComponentName("com.android.vending", "com.android.vending.billing.MarketBillingService");

	/**
	 * @return the intent the app binds the store's billing service with
	 */
	public static Intent bindIntent() {
		return new Intent(ACTION).setPackage(COMPONENT.getPackageName());
	}

	/* Response codes, by ordinal: RESULT_OK, RESULT_USER_CANCELED, ..., RESULT_DEVELOPER_ERROR. */
	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;
	private static final int RESULT_DEVELOPER_ERROR = 5;

	private static final int PURCHASED = 0;

	private static StoreBillingService instance;

	private Context context;
	/** Orders the store knows, as JSON objects; only reportPurchase adds one. */
	private final List<JSONObject> orders = new ArrayList<JSONObject>();
	/** The requests received, latest last. */
	private final List<Bundle> requests = new ArrayList<Bundle>();
	private long nextRequestId = 1;
	private int nextNotificationId = 1;

	private StoreBillingService() {
	}

	/**
	 * Gives the store's billing service for this application. There is one store in the process, as on a
	 * device (the app may still hold it from an earlier bind); a new application finds it with no orders.
	 *
	 * @return the binder to hand out for {@link #ACTION}
	 */
	public static synchronized StoreBillingService start(final Context context) {
		if (instance == null) {
			instance = new StoreBillingService();
		}
		synchronized (instance) {
			final Context application = context.getApplicationContext();
			if (instance.context != application) {
				instance.context = application;
				instance.orders.clear();
				instance.requests.clear();
			}
		}
		return instance;
	}

	/**
	 * Reports that an item was bought, as the store does after a paid purchase: the order is kept and the
	 * app is sent IN_APP_NOTIFY. Only a test calls this; nothing in the stand-in pays on its own.
	 *
	 * @param packageName the app the item was bought for
	 * @param productId the item
	 */
	public synchronized void reportPurchase(final String packageName, final String productId) throws JSONException {
		final String notificationId = "notification-" + nextNotificationId++;
		final JSONObject order = new JSONObject();
		order.put("notificationId", notificationId);
		order.put("orderId", "order-" + notificationId);
		order.put("packageName", packageName);
		order.put("productId", productId);
		order.put("purchaseTime", System.currentTimeMillis());
		order.put("purchaseState", PURCHASED);
		orders.add(order);
		context.sendBroadcast(new Intent("com.android.vending.billing.IN_APP_NOTIFY").setPackage(packageName)
				.putExtra("notification_id", notificationId));
	}

	/**
	 * @return the requests received so far, latest last
	 */
	public synchronized List<Bundle> getRequests() {
		return new ArrayList<Bundle>(requests);
	}

	@Override
	public synchronized Bundle sendBillingRequest(final Bundle request) {
		requests.add(request);
		final Bundle response = new Bundle();
		final String method = request.getString("BILLING_REQUEST");
		final String packageName = request.getString("PACKAGE_NAME");
		if (packageName == null || request.getInt("API_VERSION") < 1) {
			response.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
			return response;
		}
		if ("CHECK_BILLING_SUPPORTED".equals(method)) {
			response.putInt("RESPONSE_CODE", RESULT_OK);
			return response;
		}
		final long requestId = nextRequestId++;
		if ("REQUEST_PURCHASE".equals(method) && request.getString("ITEM_ID") != null) {
			// There is no buy page where one could pay: opening the purchase intent sends the store's
			// answer that the buyer cancelled.
			final Intent cancelled = responseCode(packageName, requestId, RESULT_USER_CANCELED);
			response.putParcelable("PURCHASE_INTENT", PendingIntent.getBroadcast(context, (int) requestId, cancelled,
					PendingIntent.FLAG_IMMUTABLE));
		} else if ("GET_PURCHASE_INFORMATION".equals(method) && request.containsKey("NONCE")
				&& request.getStringArray("NOTIFY_IDS") != null) {
			context.sendBroadcast(responseCode(packageName, requestId, RESULT_OK));
			final List<String> notifyIds = Arrays.asList(request.getStringArray("NOTIFY_IDS"));
			final List<JSONObject> notified = new ArrayList<JSONObject>();
			for (final JSONObject order : orders) {
				if (notifyIds.contains(order.optString("notificationId"))) {
					notified.add(order);
				}
			}
			sendPurchaseStates(packageName, request.getLong("NONCE"), notified);
		} else if ("CONFIRM_NOTIFICATIONS".equals(method) && request.getStringArray("NOTIFY_IDS") != null) {
			final List<String> notifyIds = Arrays.asList(request.getStringArray("NOTIFY_IDS"));
			for (final JSONObject order : orders) {
				if (notifyIds.contains(order.optString("notificationId"))) {
					order.remove("notificationId");
				}
			}
			context.sendBroadcast(responseCode(packageName, requestId, RESULT_OK));
		} else if ("RESTORE_TRANSACTIONS".equals(method) && request.containsKey("NONCE")) {
			context.sendBroadcast(responseCode(packageName, requestId, RESULT_OK));
			final List<JSONObject> owned = new ArrayList<JSONObject>();
			for (final JSONObject order : orders) {
				if (packageName.equals(order.optString("packageName"))) {
					owned.add(order);
				}
			}
			if (!owned.isEmpty()) {
				sendPurchaseStates(packageName, request.getLong("NONCE"), owned);
			}
		} else {
			response.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
			return response;
		}
		response.putInt("RESPONSE_CODE", RESULT_OK);
		response.putLong("REQUEST_ID", requestId);
		return response;
	}

	private static Intent responseCode(final String packageName, final long requestId, final int responseCode) {
		return new Intent("com.android.vending.billing.RESPONSE_CODE").setPackage(packageName)
				.putExtra("request_id", requestId).putExtra("response_code", responseCode);
	}

	/**
	 * Sends PURCHASE_STATE_CHANGED with the orders; the stand-in holds no key, so the signature is empty.
	 */
	private void sendPurchaseStates(final String packageName, final long nonce, final List<JSONObject> states) {
		final JSONObject data = new JSONObject();
		try {
			data.put("nonce", nonce);
			data.put("orders", new JSONArray(states));
		} catch (final JSONException e) {
			throw new IllegalStateException(e);
		}
		context.sendBroadcast(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED").setPackage(packageName)
				.putExtra("inapp_signed_data", data.toString()).putExtra("inapp_signature", ""));
	}
}
