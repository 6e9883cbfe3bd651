/*
 * Runs a Bookshare download from the book details screen into DownloadService, aborts it from the
 * library's context menu while the transfer is stalled, then retries it. A local HTTP server sends
 * half the book and holds back the rest behind a latch, so the abort is sure to reach a running
 * download. The service is driven by hand with start ids 1 to 3. Each step counts as done when
 * stopSelf reports the id of the command that finished.
 */
package com.draletro.mobile.daisy;

import static com.draletro.mobile.daisy.Screens.longPress;
import static com.draletro.mobile.daisy.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.draletro.mobile.daisy.bookshare.BookDetailsActivity;
import com.draletro.mobile.daisy.bookshare.BookListingActivity;
import com.draletro.mobile.daisy.bookshare.SearchType;
import com.draletro.mobile.daisy.bookshare.UserParamParcel;
import com.draletro.mobile.daisy.c.a.database.BookDatabase;
import com.draletro.mobile.daisy.c.a.database.BookSource;
import com.draletro.mobile.daisy.download.DownloadService;
import com.draletro.mobile.daisy.download.DownloadStatus;
import com.draletro.mobile.daisy.free.LibraryActivityFree;
import com.draletro.mobile.daisy.listadapters.ListItem;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import standin.BookshareServer;

@RunWith(RobolectricTestRunner.class)
public class LibraryDownloadAbortTest {

	private HttpServer slowHost;

	@After
	public void stopSlowHost() {
		// Stops with no grace period, so a handler still waiting on its latch does not hold up the
		// next test.
		if (slowHost != null) slowHost.stop(0);
	}

	/** The library row of the download with the given title. */
	private static int row(ListView list, String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Skips rows that are not downloads, including any row whose item is not a ListItem.
			if (item instanceof ListItem && ((ListItem) item).isDownload() && ((ListItem) item).getTitle().equals(title)) return i;
		}
		throw new AssertionError("No download " + title);
	}

	@Test
	public void runningDownloadIsAbortedAndRetriedFromTheLibrary() throws Exception {
		BookshareServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		UserParamParcel params = new UserParamParcel();
		params.setUsername("reader@example.org");
		params.setPassword("read-2011");
		params.setApiKey("read-2011");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookListingActivity.class)
				.putExtra("searchType", SearchType.Popular.getValue()).putExtra("user_params", params);
		BookListingActivity popular = Robolectric.buildActivity(BookListingActivity.class, intent).setup().get();
		// waitFor polls until the listing has its adapter.
		waitFor("the listing", () -> popular.getListView().getAdapter() != null);
		popular.getListView().performItemClick(null, 0, 0);
		BookDetailsActivity details = Robolectric.buildActivity(BookDetailsActivity.class,
				shadowOf(popular).getNextStartedActivity()).setup().get();
		// The details are ready once the title label is shown and not empty.
		waitFor("the details", () -> details.findViewById(ViewIds.titleLabel).isShown()
				&& ((android.widget.TextView) details.findViewById(ViewIds.titleLabel)).length() > 0);

		// A host that sends the start of the book and holds the rest back until told
		CountDownLatch requested = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		// Bound to loopback on port 0, so the system picks a free port, which is read back below.
		slowHost = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		slowHost.createContext("/", exchange -> {
			exchange.getResponseHeaders().set("Content-Type", "application/zip");
			// The declared length is 2000 bytes, but only the first 1000 go out before the latch.
			exchange.sendResponseHeaders(200, 2000);
			OutputStream out = exchange.getResponseBody();
			out.write(new byte[1000]);
			out.flush();
			requested.countDown();
			try {
				// Waits at most 20 s, so an abort that never comes cannot hang the server thread.
				release.await(20, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			out.write(new byte[1000]);
			exchange.close();
		});
		slowHost.start();
		// Set only after the listing and details have loaded from BookshareServer.
		System.setProperty("bookshare.api.url", "http://127.0.0.1:" + slowHost.getAddress().getPort());

		details.findViewById(ViewIds.actionButton).performClick();
		ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
		// Once the first bytes are requested, the download is known to be running.
		assertTrue(requested.await(20, TimeUnit.SECONDS));

		LibraryActivityFree library = Robolectric.buildActivity(LibraryActivityFree.class).setup().get();
		longPress(library.getListView(), row(library.getListView(), "The Lighthouse Keeper's Log"), "Abort Download");
		Intent abort = shadowOf(library).getNextStartedService();
		while (abort.hasExtra("messenger")) abort = shadowOf(library).getNextStartedService();
		service.get().onStartCommand(abort, 0, 2);
		// The host is released only after the abort is delivered, so the stalled read can return.
		release.countDown();
		waitFor("the aborted download", () -> shadowOf(service.get()).getStopSelfId() == 2);
		BookDatabase db = new BookDatabase(RuntimeEnvironment.getApplication());
		// The aborted download is recorded as failed, under source id 1001.
		assertEquals(DownloadStatus.FAILED_DOWNLOADING, db.getDownloadBySource("1001", BookSource.BOOKSHARE).getStatus());

		// BookshareServer is started again before the retry.
		BookshareServer.start();
		library = Robolectric.buildActivity(LibraryActivityFree.class).setup().get();
		longPress(library.getListView(), row(library.getListView(), "The Lighthouse Keeper's Log"), "Retry Download");
		Intent retry = shadowOf(library).getNextStartedService();
		// The retry intent runs as start id 3 on the same service.
		service.get().onStartCommand(retry, 0, 3);
		waitFor("the retried download", () -> shadowOf(service.get()).getStopSelfId() == 3);
		service.destroy();
		// The retry ends with the book stored under content id 1001.
		assertTrue(db.hasBookWithContentId(BookSource.BOOKSHARE, "1001"));
		db.close();
	}
}
