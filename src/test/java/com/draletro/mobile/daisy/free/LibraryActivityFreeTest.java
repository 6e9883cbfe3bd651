/*
 * Tests the trial gate of LibraryActivityFree. The first launch records initial_registration, and
 * trialStarted back-dates that record, optionally with purchase_basic, through raw SQL on the
 * app's database. An expired trial sends the launch, footer taps and the book sources menu to
 * UpgradeTrial with trial_expired set. A running trial or a purchase lets the footer open
 * BookSourceListActivity instead.
 */
package com.draletro.mobile.daisy.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import android.widget.ListView;
import android.widget.TextView;

import com.draletro.mobile.daisy.BookSourceListActivity;
import com.draletro.mobile.daisy.c.a.database.BookDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class LibraryActivityFreeTest {

	@Test
	public void launcherShowsTheLibraryAndRecordsTheTrial() {
		LibraryActivityFree activity = Robolectric.buildActivity(LibraryActivityFree.class).setup().get();
		ListView list = activity.getListView();
		// An empty library holds only the footer row.
		assertEquals(1, list.getAdapter().getCount());
		// The footer's text is the first child of the row view.
		TextView footer = (TextView) ((android.view.ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);
		assertEquals("Get more books from the book sources", footer.getText().toString());

		BookDatabase db = new BookDatabase(RuntimeEnvironment.getApplication());
		assertTrue(db.hasPurchase("initial_registration"));
		db.close();
	}

	/** Records the trial as started the given number of days ago, and buys purchase_basic if asked. */
	private static void trialStarted(int daysAgo, boolean purchased) {
		BookDatabase db = new BookDatabase(RuntimeEnvironment.getApplication());
		// Skips the insert when the record already exists, so a second call, as in the last test,
		// keeps a single registration row.
		if (!db.hasPurchase("initial_registration")) {
			db.addPurchase("initial_registration");
		}
		if (purchased) {
			db.addPurchase("purchase_basic");
		}
		db.close();
		// Opens ndudaisy.db directly, after BookDatabase is closed, to overwrite the datestamp.
		SQLiteDatabase sql = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("ndudaisy.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		sql.execSQL("UPDATE Purchases SET datestamp = ? WHERE item_id = ?",
				new Object[] { System.currentTimeMillis() - daysAgo * 24L * 60 * 60 * 1000, "initial_registration" });
		sql.close();
	}

	private static Intent tapFooter(LibraryActivityFree activity) {
		ListView list = activity.getListView();
		View footer = list.getAdapter().getView(0, null, list);
		// Calls onListItemClick directly with the footer view at position 0, as a tap would.
		activity.onListItemClick(list, footer, 0, list.getAdapter().getItemId(0));
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void expiredTrialSendsEveryTapToTheUpgradeScreen() {
		trialStarted(32, false);
		LibraryActivityFree activity = Robolectric.buildActivity(LibraryActivityFree.class).setup().get();
		// The upgrade screen opens at launch, before any tap.
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(UpgradeTrial.class.getName(), opened.getComponent().getClassName());
		assertTrue(opened.getBooleanExtra("trial_expired", false));

		Intent tapped = tapFooter(activity);
		assertEquals(UpgradeTrial.class.getName(), tapped.getComponent().getClassName());
		assertTrue(tapped.getBooleanExtra("trial_expired", false));

		activity.onOptionsItemSelected(new RoboMenuItem(com.draletro.mobile.daisy.R.id.menu_book_sources));
		assertEquals(UpgradeTrial.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void runningTrialAndPurchaseLeaveTheLibraryOpen() {
		// 30 days still counts as a running trial, while 32 days in the previous test had expired.
		trialStarted(30, false);
		LibraryActivityFree running = Robolectric.buildActivity(LibraryActivityFree.class).setup().get();
		assertNull(shadowOf(running).getNextStartedActivity());
		assertEquals(BookSourceListActivity.class.getName(), tapFooter(running).getComponent().getClassName());
		running.onOptionsItemSelected(new RoboMenuItem(R.id.billing));
		// The default of true makes this assertion fail if the extra is missing.
		assertFalse(shadowOf(running).getNextStartedActivity().getBooleanExtra("trial_expired", true));

		// 40 days would be expired, but purchase_basic keeps the library open.
		trialStarted(40, true);
		LibraryActivityFree bought = Robolectric.buildActivity(LibraryActivityFree.class).setup().get();
		assertNull(shadowOf(bought).getNextStartedActivity());
		assertEquals(BookSourceListActivity.class.getName(), tapFooter(bought).getComponent().getClassName());
	}
}
