/*
 * Tests UpgradeTrial against StoreBillingService. bindStore answers the screen's bind with the
 * store, and open builds the screen, after which deliverStoreAnswers passes started BillingService
 * commands through until none are left. requestsTo lists the requests the store received and
 * hasPurchase reads BookDatabase, so each test checks both what was asked and what got stored. The
 * cases are the trial text with its store or web link, the support check and one-time restore, the
 * test purchase, and a purchase the store reports.
 */
package com.draletro.mobile.daisy.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.draletro.mobile.daisy.billing.BillingService;
import com.draletro.mobile.daisy.c.a.database.BookDatabase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.StoreBillingService;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTrialTest {

	private Application app;
	private StoreBillingService store;

	@Before
	public void bindStore() {
		app = RuntimeEnvironment.getApplication();
		// Registers the store as the service that any bindService on its bind intent connects to.
		store = StoreBillingService.start(app);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(StoreBillingService.bindIntent(),
				StoreBillingService.COMPONENT, store);
	}

	private UpgradeTrial open(boolean expired) {
		Intent intent = new Intent(app, UpgradeTrial.class).putExtra("trial_expired", expired);
		ActivityController<UpgradeTrial> controller = Robolectric.buildActivity(UpgradeTrial.class, intent).setup();
		// Delivers the store's answers right after setup, so tests see the state once opening has
		// settled.
		deliverStoreAnswers();
		return controller.get();
	}

	/** Runs the store's broadcasts through BillingReceiver and the BillingService commands it starts. */
	private void deliverStoreAnswers() {
		// startId counts up from 1, one per command. The cap of 49 rounds stops a chain of
		// commands that never ends.
		for (int startId = 1; startId < 50; startId++) {
			// Idling first lets queued main-looper work run, which may start the next command.
			shadowOf(Looper.getMainLooper()).idle();
			Intent command = shadowOf(app).getNextStartedService();
			if (command == null) {
				return;
			}
			// Started services other than BillingService are taken off the queue and skipped.
			if (command.getComponent() != null && BillingService.class.getName().equals(command.getComponent().getClassName())) {
				Robolectric.buildService(BillingService.class, command).create().startCommand(0, startId);
			}
		}
	}

	private List<String> requestsTo(String key) {
		List<String> values = new ArrayList<String>();
		for (Bundle request : store.getRequests()) {
			// A request that has the key reads like REQUEST_PURCHASE android.test.purchased; one
			// without it reads only its type, like CHECK_BILLING_SUPPORTED.
			values.add(request.getString("BILLING_REQUEST") + (request.containsKey(key) ? " " + request.getString(key) : ""));
		}
		return values;
	}

	private boolean hasPurchase(String item) {
		BookDatabase db = new BookDatabase(app);
		try {
			// The finally block closes the database even if hasPurchase throws.
			return db.hasPurchase(item);
		} finally {
			db.close();
		}
	}

	@Test
	public void showsTheTrialTextAndOpensTheStorePageOrTheWebPage() {
		UpgradeTrial running = open(false);
		assertTrue(((TextView) running.findViewById(R.id.lblEnjoyment)).getText().toString().contains("you are enjoying your 30-day trial"));
		running.findViewById(R.id.cmdUpgrade).performClick();
		// With a running trial, the button opens the store's details page for the full app.
		assertEquals(Uri.parse("market://details?id=com.draletro.mobile.daisy.full"), shadowOf(running).getNextStartedActivity().getData());

		UpgradeTrial expired = open(true);
		assertTrue(((TextView) expired.findViewById(R.id.lblEnjoyment)).getText().toString().contains("you have enjoyed your 30-day trial"));
		// No store app: only a browser answers, so the web page opens.
		Uri web = Uri.parse("http://play.google.com/store/apps/details?id=com.draletro.mobile.daisy.full");
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "browser.Browser";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
		// checkActivities(true) makes Robolectric throw when an intent resolves to no activity, so
		// only the browser's web intent can start.
		shadowOf(app).checkActivities(true);
		expired.findViewById(R.id.cmdUpgrade).performClick();
		assertEquals(web, shadowOf(expired).getNextStartedActivity().getData());
	}

	@Test
	public void openingChecksSupportAndRestoresPurchasesOnce() {
		open(true);
		// The first open asks for support and then restores purchases. It records
		// purchases_restored without adding purchase_basic.
		assertEquals("[CHECK_BILLING_SUPPORTED, RESTORE_TRANSACTIONS]", requestsTo("ITEM_ID").toString());
		assertTrue(hasPurchase("purchases_restored"));
		assertFalse(hasPurchase("purchase_basic"));

		open(true);
		// The second open adds only a third request, the support check, since purchases_restored
		// is already stored.
		assertEquals("once restored, opening only checks support", "CHECK_BILLING_SUPPORTED", requestsTo("ITEM_ID").get(2));
		assertEquals(3, store.getRequests().size());
	}

	@Test
	public void testPurchaseIsSentAndTheStoreLeavesItUnpaid() {
		UpgradeTrial trial = open(false);
		trial.findViewById(R.id.cmdTest).performClick();
		// The toast shows as soon as the request is sent, before the store's answers are
		// delivered.
		assertEquals("Purchase successful.", ShadowToast.getTextOfLatestToast());
		List<String> requests = requestsTo("ITEM_ID");
		assertEquals("REQUEST_PURCHASE android.test.purchased", requests.get(requests.size() - 1));
		deliverStoreAnswers();
		// After the store's answers run, the test item is still not recorded.
		assertFalse(hasPurchase("android.test.purchased"));
	}

	@Test
	public void purchaseReportedByTheStoreIsStoredAndConfirmed() throws Exception {
		open(true);
		// The store reports purchase_basic for this package. Delivering its answers stores the
		// purchase and ends with a CONFIRM_NOTIFICATIONS request.
		store.reportPurchase(app.getPackageName(), "purchase_basic");
		deliverStoreAnswers();
		assertTrue(hasPurchase("purchase_basic"));
		List<String> requests = requestsTo("ITEM_ID");
		assertEquals("CONFIRM_NOTIFICATIONS", requests.get(requests.size() - 1));
	}
}
