/*
 * Drives the Bookshare log-in flow under Robolectric. logIn opens the log-in screen from the first
 * entry of BookSourceListActivity and submits an account, and next polls until the screen under
 * test starts another activity. The tests check the wrong-password toast and that an individual
 * account reaches MenuGridActivity, then is filled in and sent again on the next visit. They also
 * check that organization accounts reach MemberSelectionActivity, where a member either carries a
 * stored key or gets a download password typed into a dialog. Each test begins with
 * BookshareServer started.
 */
package com.draletro.mobile.daisy.bookshare;

import static com.draletro.mobile.daisy.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.draletro.mobile.daisy.BookSourceListActivity;
import com.draletro.mobile.daisy.ViewIds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BookshareServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void startServer() throws Exception {
		// Runs before every test, so BookshareServer is started before any screen is built.
		BookshareServer.start();
	}

	/** Opens the log-in screen from the sources list and submits the given account. */
	static LoginActivity logIn(String user, String password) {
		BookSourceListActivity sources = Robolectric.buildActivity(BookSourceListActivity.class).setup().get();
		ListView list = sources.getListView();
		// Clicking position 0 makes the sources list start the log-in screen. That started intent
		// is read next and passed on, so LoginActivity is built as if launched from the list.
		list.performItemClick(null, 0, 0);
		Intent login = shadowOf(sources).getNextStartedActivity();
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		activity.usernameField.setText(user);
		activity.passwordField.setText(password);
		activity.findViewById(ViewIds.loginButton).performClick();
		return activity;
	}

	static Intent next(android.app.Activity activity) throws InterruptedException {
		Intent[] next = new Intent[1];
		// A one-element array holds the intent because the lambda cannot assign a local. The
		// condition both stores and tests the value, so the intent consumed by
		// getNextStartedActivity is not lost.
		waitFor("the next screen", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	@Test
	public void wrongPasswordShowsTheWrongLogInMessage() throws Exception {
		// read-2012 differs from the read-2011 that logs the same address in below, so this log-in
		// must fail with the toast and start no screen.
		LoginActivity activity = logIn("reader@example.org", "read-2012");
		waitFor("the toast", () -> "Username/Password Incorrect".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void individualGoesToTheMenuAndIsRememberedNextTime() throws Exception {
		Intent menu = next(logIn("Reader@example.org", "read-2011"));
		assertEquals(MenuGridActivity.class.getName(), menu.getComponent().getClassName());
		UserParamParcel params = menu.getParcelableExtra("user_params");
		// The individual account gets a plain connection, and its password becomes the API key in
		// the parcel handed to the menu.
		assertFalse(params.getSecureConnection());
		assertEquals("read-2011", params.getApiKey());

		// The next visit fills the fields and logs in by itself
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("Reader@example.org", again.usernameField.getText().toString());
		assertEquals("read-2011", again.passwordField.getText().toString());
		assertEquals(MenuGridActivity.class.getName(), next(again).getComponent().getClassName());
	}

	@Test
	public void organizationPicksAMemberWithItsStoredKey() throws Exception {
		Intent members = next(logIn("library@example.org", "shelf-77"));
		assertEquals(MemberSelectionActivity.class.getName(), members.getComponent().getClassName());
		MemberSelectionActivity activity = Robolectric.buildActivity(MemberSelectionActivity.class, members).setup().get();
		ListView list = activity.getListView();
		waitFor("the members", () -> list.getAdapter() != null);
		// Two members, then the footer that loads a next page.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Bruno Listener", list.getAdapter().getItem(1).toString());
		// Position 1 is the second member. Its parcel must carry domain 502 and the stored key
		// zip-4401, with no password dialog in between.
		list.performItemClick(null, 1, 1);
		UserParamParcel params = next(activity).getParcelableExtra("user_params");
		assertEquals("502", params.getDomain());
		assertEquals("zip-4401", params.getApiKey());
	}

	@Test
	public void organizationWithoutStoredKeyAsksForTheDownloadPassword() throws Exception {
		MemberSelectionActivity activity = Robolectric.buildActivity(MemberSelectionActivity.class,
				next(logIn("school@example.org", "chalk-12"))).setup().get();
		ListView list = activity.getListView();
		waitFor("the members", () -> list.getAdapter() != null);
		list.performItemClick(null, 0, 0);
		// With no stored key, clicking a member opens a dialog titled Download Password instead of
		// starting the next screen at once.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Download Password", shadowOf(ask).getTitle().toString());
		((EditText) shadowOf(ask).getView()).setText("desk-9087");
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The typed password becomes the API key, and this path turns the secure connection on,
		// unlike the individual log-in above.
		UserParamParcel params = next(activity).getParcelableExtra("user_params");
		assertEquals("601", params.getDomain());
		assertEquals("desk-9087", params.getApiKey());
		assertTrue(params.getSecureConnection());
	}
}
