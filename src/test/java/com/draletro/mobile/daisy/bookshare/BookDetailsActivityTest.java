/*
 * Takes a book from a listing into its details screen, through DownloadService into BookDatabase
 * and the library screen, then out again through log out. Robolectric only records the activities
 * and services a screen starts. So the helpers take each recorded Intent and build the next screen
 * or service from it, then poll with waitFor until the background work that screen began has
 * finished. The details and download helpers are static so other tests in the package can reuse
 * them.
 */
package com.draletro.mobile.daisy.bookshare;

import static com.draletro.mobile.daisy.Screens.waitFor;
import static com.draletro.mobile.daisy.bookshare.BookListingActivityTest.listing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draletro.mobile.daisy.BookSourceListActivity;
import com.draletro.mobile.daisy.EyesFreeModeSelection;
import com.draletro.mobile.daisy.TextReaderActivity;
import com.draletro.mobile.daisy.ViewIds;
import com.draletro.mobile.daisy.c.a.database.BookDatabase;
import com.draletro.mobile.daisy.c.a.database.BookRecord;
import com.draletro.mobile.daisy.download.DownloadService;
import com.draletro.mobile.daisy.free.LibraryActivityFree;
import com.draletro.mobile.daisy.listadapters.ListItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.BookshareServer;

@RunWith(RobolectricTestRunner.class)
public class BookDetailsActivityTest {

	@Before
	public void startServer() throws Exception {
		// The listing and details screens load their data from this server, so it is started
		// before each test.
		BookshareServer.start();
		// Storage is reported as mounted so the screens and the download service see external
		// storage as available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Opens the details of a listing's row as a tap on it does, and waits for them. */
	static BookDetailsActivity details(Activity listing, ListView list, int row) throws InterruptedException {
		// The tap only records the next started activity; the details screen is then built by hand
		// from that Intent.
		list.performItemClick(null, row, row);
		BookDetailsActivity activity = Robolectric.buildActivity(BookDetailsActivity.class,
				shadowOf(listing).getNextStartedActivity()).setup().get();
		// The progress dialog stays up until the details have loaded, so its closing marks them
		// ready.
		waitFor("the details", () -> !activity.progressDialog.isShowing());
		return activity;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Runs the download service the details screen started until the download is done. */
	static void download(BookDetailsActivity activity) throws InterruptedException {
		activity.findViewById(ViewIds.actionButton).performClick();
		// The action button starts DownloadService, which Robolectric records instead of running.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, started)
				.create().startCommand(0, 1);
		// The pass is over once the service has stopped itself with id 1.
		waitFor("a pass of the download service", () -> shadowOf(service.get()).getStopSelfId() == 1);
		// Idling the main looper applies the UI updates the service posted, before the label is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		service.destroy();
		// Once the book is downloaded, the action button turns into log out.
		assertEquals("Log Out of Bookshare", text(activity, ViewIds.actionButton));
	}

	@Test
	public void detailsWithCoverThenDownloadIntoTheLibraryAndLogOut() throws Exception {
		BookListingActivity popular = listing(SearchType.Popular, null);
		BookDetailsActivity activity = details(popular, popular.getListView(), 0);
		assertEquals("The Lighthouse Keeper's Log", text(activity, ViewIds.titleLabel));
		assertEquals("Mara Quill", text(activity, ViewIds.authorLabel));
		assertTrue(text(activity, ViewIds.synopsisLabel).startsWith("A keeper records a year"));
		assertEquals("Quality: Excellent\nLanguage: English\nISBN: 9780000010017\n", text(activity, ViewIds.detailsLabel));
		ImageView cover = (ImageView) activity.findViewById(ViewIds.coverView);
		// The layout's placeholder shows until the cover image, 120 pixels wide, arrives.
		waitFor("the cover", () -> cover.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() == 120);

		download(activity);
		// A separate handle on the same database confirms the book was stored under content id
		// 1001.
		BookDatabase db = new BookDatabase(RuntimeEnvironment.getApplication());
		assertTrue(db.hasBookWithContentId(com.draletro.mobile.daisy.c.a.database.BookSource.BOOKSHARE, "1001"));
		db.close();

		// The book is in the library and opens in the text reader
		LibraryActivityFree library = Robolectric.buildActivity(LibraryActivityFree.class).setup().get();
		ListView books = library.getListView();
		// Rows are scanned by title, since other books may sit before the downloaded one.
		int row = 0;
		while (!((ListItem) books.getAdapter().getItem(row)).getTitle().equals("The Lighthouse Keeper's Log")) row++;
		BookRecord book = ((ListItem) books.getAdapter().getItem(row)).getBookInfo();
		// Opening a library book goes through EyesFreeModeSelection, which carries the reader
		// class and the book's text id as extras.
		books.performItemClick(null, row, row);
		Intent open = shadowOf(library).getNextStartedActivity();
		assertEquals(EyesFreeModeSelection.class.getName(), open.getComponent().getClassName());
		assertEquals(TextReaderActivity.class, open.getSerializableExtra("reader_class"));
		assertEquals(book.getTextId(), open.getStringExtra("BookID"));

		// Log out returns to the sources list
		activity.findViewById(ViewIds.actionButton).performClick();
		Intent sources = shadowOf(activity).getNextStartedActivity();
		assertEquals(BookSourceListActivity.class.getName(), sources.getComponent().getClassName());
		// CLEAR_TOP with SINGLE_TOP returns to an existing sources list instead of stacking a new
		// one on top.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, sources.getFlags());
		// and the details of a book in the library offer just that
		BookDetailsActivity again = details(popular, popular.getListView(), 0);
		assertEquals("Log Out of Bookshare", text(again, ViewIds.actionButton));
	}

	@Test
	public void organizationMemberDownloadsWithTheDownloadPassword() throws Exception {
		// Logs in as an organization member with credentials, an API key, a secure connection and
		// domain "501". The listing gets them through the user_params extra instead of through
		// withUser.
		UserParamParcel params = new UserParamParcel();
		params.setUsername("library@example.org");
		params.setPassword("shelf-77");
		params.setApiKey("zip-4401");
		params.setSecureConnection(true);
		params.setDomain("501");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookListingActivity.class)
				.putExtra("searchType", SearchType.Latest.getValue()).putExtra("user_params", params);
		BookListingActivity latest = Robolectric.buildActivity(BookListingActivity.class, intent).setup().get();
		// This listing is awaited through its results field rather than the page label.
		waitFor("the listing", () -> latest.results != null);
		BookDetailsActivity activity = details(latest, latest.getListView(), 0);
		assertEquals("Small Engines of the Sky", text(activity, ViewIds.titleLabel));
		// Several authors are joined with a comma and no space.
		assertEquals("Tomas Arden,Lena Arden", text(activity, ViewIds.authorLabel));
		download(activity);
		BookDatabase db = new BookDatabase(RuntimeEnvironment.getApplication());
		assertTrue(db.hasBookWithContentId(com.draletro.mobile.daisy.c.a.database.BookSource.BOOKSHARE, "1002"));
		db.close();
	}

	@Test
	public void unavailableOrAlreadyQueuedBookSaysSo() throws Exception {
		BookListingActivity popular = listing(SearchType.Popular, null);
		// Row 1 of the popular listing is a book that cannot be downloaded, so its action only
		// shows a toast.
		BookDetailsActivity atlas = details(popular, popular.getListView(), 1);
		atlas.findViewById(ViewIds.actionButton).performClick();
		assertEquals("This book is not available for download.", ShadowToast.getTextOfLatestToast());

		// The first tap starts a download of row 0 whose service is never run; a second details
		// screen for the same book then refuses to download it again.
		details(popular, popular.getListView(), 0).findViewById(ViewIds.actionButton).performClick();
		Button again = (Button) details(popular, popular.getListView(), 0).findViewById(ViewIds.actionButton);
		again.performClick();
		assertEquals("This book is already in your library.", ShadowToast.getTextOfLatestToast());
	}
}
