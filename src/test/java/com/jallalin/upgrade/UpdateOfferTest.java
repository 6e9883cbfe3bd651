/*
 * Checks the update offer that the library activity makes at start when the served data holds a
 * newer version. Three outcomes are covered: the "Upgrade Available" prompt appears; Yes downloads
 * with a progress dialog that ends at 100 and then starts an install intent for the downloaded
 * package; No only closes the prompt. Each test starts the activity, awaits the background check
 * thread, and idles the main looper before reading any dialog. The other update tests reuse
 * startLauncher and awaitCheck.
 */
package com.jallalin.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.draletro.mobile.daisy.free.LibraryActivityFree;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.UpdateServer;

/**
 * The stand-in's data holds version code 2 for the app; the installed one is 1.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateOfferTest {

	private static String setting;

	@BeforeClass
	public static void standIn() throws Exception {
		// Before the application starts, which is when the check is made.
		setting = System.getProperty(UpdateServer.PROPERTY);
		UpdateServer.start();
	}

	@AfterClass
	public static void restore() {
		// Puts back the property value that was saved before UpdateServer.start changed it.
		System.setProperty(UpdateServer.PROPERTY, setting);
	}

	@Test
	public void startOffersTheNewerVersion() throws Exception {
		startLauncher();
		awaitCheck();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(prompt);
		assertTrue(prompt.isShowing());
		assertEquals("Upgrade Available", shadowOf(prompt).getTitle().toString());
	}

	@Test
	public void yesDownloadsWithProgressAndHandsThePackageToTheInstaller() throws Exception {
		Activity activity = startLauncher();
		awaitCheck();
		// Yes on the prompt starts the download, and the idle then runs what the click posted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Shown on the click; a small package may be in before the looper is idled.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("Downloading Upgrade", shadowOf(progress).getTitle().toString());

		Intent install = null;
		// The download completes asynchronously. This loop polls for up to 10 seconds, idling the
		// main looper every 20 ms, until the activity records a started intent.
		for (long end = System.currentTimeMillis() + 10000; install == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			install = shadowOf(activity).getNextStartedActivity();
		}
		assertNotNull(install);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file the intent points at must hold the same bytes as the package in the served data
		// folder; the path is resolved from the working directory.
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/update/YOUR_APP_ID/package.apk").toPath()),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		// Once done, the progress reads 100 and the dialog has been dismissed.
		assertEquals(100, progress.getProgress());
		assertFalse(progress.isShowing());
	}

	@Test
	public void noClosesThePrompt() throws Exception {
		Activity activity = startLauncher();
		awaitCheck();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(prompt.isShowing());
		// No new dialog, such as a progress dialog, may follow the dismissed prompt, and no
		// activity may be started.
		assertSame(prompt, ShadowDialog.getLatestDialog());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	static Activity startLauncher() {
		return Robolectric.buildActivity(LibraryActivityFree.class).setup().get();
	}

	/**
	 * Waits for the update check the application started, then runs what it posted.
	 */
	static void awaitCheck() throws InterruptedException {
		// The check thread is found by its name among all live threads, and join waits at most 10
		// seconds. If the thread has already ended, nothing matches and the loop does nothing.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals("Upgrade check"))
				thread.join(10000);
		}
		// Idling runs what the check thread posted to the main looper, such as showing the prompt.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
