/*
 * Runs the download service once after the free library's first launch, and checks that every
 * notification posted opens LibraryActivityFree.
 */
package com.draletro.mobile.daisy.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;

import com.draletro.mobile.daisy.free.LibraryActivityFree;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadNotificationTest {

	@Test
	public void notificationOpensTheFreeLibraryBehindItsGate() {
		// Marks external storage as mounted before the library starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.buildActivity(LibraryActivityFree.class).setup();
		// The first run brings in the help book, which posts a notification when it is done.
		Robolectric.buildService(DownloadService.class).create().get().onHandleIntent();

		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> notifications = shadowOf(manager).getAllNotifications();
		// At least one notification must exist; otherwise the loop below would check nothing.
		assertFalse(notifications.isEmpty());
		for (Notification notification : notifications) {
			// getSavedIntent reads the intent wrapped in each notification's PendingIntent.
			assertEquals(LibraryActivityFree.class.getName(),
					shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		}
	}
}
