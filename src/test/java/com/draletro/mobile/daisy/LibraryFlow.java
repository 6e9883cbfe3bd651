package com.draletro.mobile.daisy;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.draletro.mobile.daisy.download.DownloadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;

/** Runs the download service the way the system would for the start requests the app made. */
public final class LibraryFlow {

	/**
	 * Delivers every service start the app asked for to one DownloadService and waits until its
	 * passes have run and their messages have reached the main thread.
	 */
	public static DownloadService runService() throws InterruptedException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		DownloadService service = null;
		Intent intent;
		int startId = 1;
		while ((intent = Shadows.shadowOf(app).getNextStartedService()) != null) {
			if (service == null) service = Robolectric.buildService(DownloadService.class, intent).create().get();
			service.onStartCommand(intent, 0, startId++);
		}
		long deadline = System.currentTimeMillis() + 300000;
		while (service != null && Shadows.shadowOf(service).getStopSelfId() != startId - 1) {
			if (System.currentTimeMillis() > deadline) throw new AssertionError("the download service did not finish");
			// The main thread handles the service's messages while the pass runs, as on a device.
			Thread.sleep(1);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		return service;
	}
}
