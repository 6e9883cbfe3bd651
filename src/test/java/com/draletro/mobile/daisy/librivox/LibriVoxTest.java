/*
 * Runs the LibriVox screens against ArchiveServer with external storage mounted. It covers the
 * latest listing, typed and spoken searches, a download that joins the library and plays, a
 * download off Wi-Fi that needs the user's consent, and a book never being queued twice. open
 * builds a screen from a started intent and, for a listing, waits for its progress dialog to
 * close; row reads a listing row as title|creator; latest goes from the menu to the latest
 * listing. The download test runs DownloadService's worker in real time and waits for it to stop
 * itself before reading the screen.
 */
package com.draletro.mobile.daisy.librivox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.draletro.mobile.daisy.AudioPlayerActivity;
import com.draletro.mobile.daisy.BookSourceListActivity;
import com.draletro.mobile.daisy.ViewIds;
import com.draletro.mobile.daisy.c.a.database.BookDatabase;
import com.draletro.mobile.daisy.c.a.database.BookSource;
import com.draletro.mobile.daisy.c.a.database.DaisyFormat;
import com.draletro.mobile.daisy.download.DownloadService;
import com.draletro.mobile.daisy.free.LibraryActivityFree;
import com.draletro.mobile.daisy.listadapters.ListItem;
import com.draletro.mobile.daisy.settings.TextSettingsActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LibriVoxTest {

	@Before
	public void archive() throws Exception {
		// Every test starts with ArchiveServer running and external storage reported as mounted.
		standin.ArchiveServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void latestBooksListTitlesAndCreatorsNewestFirst() throws Exception {
		BookListingActivity listing = latest();
		assertEquals(4, listing.adapter.getCount());
		// Row 0 is the newest book, and its several creators are joined with commas in one
		// subtitle.
		assertEquals("The Federalist Papers|Alexander Hamilton, James Madison, John Jay", row(listing, 0));
		assertEquals("Emma|Jane Austen", row(listing, 1));
		assertEquals("Pride and Prejudice|Jane Austen", row(listing, 3));
		assertEquals("Page 1", listing.pageLabel.getText().toString());
	}

	@Test
	public void typedSearchFindsTitlesAndCreators() throws Exception {
		// Built with no intent, so the menu works here without a logged-in user.
		MenuGridActivity menu = Robolectric.buildActivity(MenuGridActivity.class).setup().get();
		menu.findViewById(19268127).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(" austen ");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		BookListingActivity listing = open(BookListingActivity.class, shadowOf(menu).getNextStartedActivity());
		assertEquals(2, listing.adapter.getCount());
		assertEquals("Emma|Jane Austen", row(listing, 0));
		assertEquals("Pride and Prejudice|Jane Austen", row(listing, 1));

		// A search has one page: the hidden footer row after the results opens nothing
		ListView list = listing.getListView();
		// Position 2 is the row after the two results, and clicking it must start no activity.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		assertEquals(null, shadowOf(listing).getNextStartedActivity());
	}

	@Test
	public void voiceSearchTakesTheRecognizersResult() throws Exception {
		MenuGridActivity menu = Robolectric.buildActivity(MenuGridActivity.class).setup().get();
		ResolveInfo recognizer = new ResolveInfo();
		recognizer.activityInfo = new ActivityInfo();
		recognizer.activityInfo.packageName = "recognizer";
		recognizer.activityInfo.name = "recognizer.Listen";
		shadowOf(menu.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);

		// One match searches at once
		menu.findViewById(19268128).performClick();
		// The intent started for a result is kept; receiveResult answers it here and again for the
		// second voice search below.
		Intent listen = shadowOf(menu).getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, listen.getAction());
		// heard wraps the matches as EXTRA_RESULTS. With one match, the search starts at once.
		shadowOf(menu).receiveResult(listen, Activity.RESULT_OK, heard("willows"));
		BookListingActivity listing = open(BookListingActivity.class, shadowOf(menu).getNextStartedActivity());
		assertEquals(1, listing.adapter.getCount());
		assertEquals("The Wind in the Willows|Kenneth Grahame", row(listing, 0));

		// More than one: the user picks one
		menu.findViewById(19268128).performClick();
		shadowOf(menu).receiveResult(listen, Activity.RESULT_OK, heard("jane austin", "james madison"));
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 is james madison, which finds only The Federalist Papers.
		shadowOf(choice).clickOnItem(1);
		listing = open(BookListingActivity.class, shadowOf(menu).getNextStartedActivity());
		assertEquals("The Federalist Papers|Alexander Hamilton, James Madison, John Jay", row(listing, 0));
		assertEquals(1, listing.adapter.getCount());
	}

	@Test
	public void downloadedBookJoinsTheLibraryAndPlays() throws Exception {
		BookListingActivity listing = latest();
		ListView list = listing.getListView();
		// Row 1 of the latest listing is Emma.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		BookDetailsActivity details = open(BookDetailsActivity.class, shadowOf(listing).getNextStartedActivity());
		assertEquals("Emma", text(details, ViewIds.bookTitle));
		assertEquals("Jane Austen", text(details, ViewIds.bookAuthor));
		assertEquals("Emma Woodhouse arranges the love lives of her neighbours, with mixed success.", text(details, ViewIds.bookDescription));

		// On Wi-Fi the download is queued at once and handed to the download service
		ConnectivityManager connectivity = (ConnectivityManager) details.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reports a connected Wi-Fi network, so the download starts without the prompt shown in
		// the next test.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		details.findViewById(ViewIds.loginButton).performClick();
		Intent start = shadowOf(details).getNextStartedService();
		assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
		ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, start).create();
		// startId 1 is passed by hand, and the loop below waits for stopSelf with that same id.
		service.get().onStartCommand(start, 0, 1);
		BookDatabase db = new BookDatabase(details);
		// One pass of the service's worker, then its messages to the screen
		for (long end = System.currentTimeMillis() + 20000; shadowOf(service.get()).getStopSelfId() != 1 && System.currentTimeMillis() < end;) {
			Thread.sleep(50);
		}
		// Runs the service's queued messages to the details screen, which change the button text.
		shadowOf(Looper.getMainLooper()).idle();
		service.destroy();
		assertEquals("Log Out of Librivox", text(details, ViewIds.loginButton));
		assertTrue(db.hasBookWithContentId(BookSource.LIBRIVOX, "emma_1203_librivox"));
		db.close();

		// The library lists it and opens it in the audio player, at its first track
		TextSettingsActivity.markEyesFreeModeChosen(details);
		LibraryActivityFree library = Robolectric.buildActivity(LibraryActivityFree.class).setup().get();
		list = library.getListView();
		int emma = 0;
		// The scan has no bound, so it relies on Emma being listed.
		while (!((ListItem) list.getAdapter().getItem(emma)).getTitle().equals("Emma")) {
			emma++;
		}
		list.performItemClick(list.getAdapter().getView(emma, null, list), emma, emma);
		// Every media source reports a 1200 ms duration and no preparation delay to the player.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1200, 0));
		Intent play = shadowOf(library).getNextStartedActivity();
		assertEquals(AudioPlayerActivity.class.getName(), play.getComponent().getClassName());
		// Only create and start are run; the section info must name the first track, audio/0.mp3.
		AudioPlayerActivity player = Robolectric.buildActivity(AudioPlayerActivity.class, play).create().start().get();
		assertTrue(text(player, ViewIds.sectionInfo), text(player, ViewIds.sectionInfo).startsWith("audio/0.mp3"));
	}

	@Test
	public void offWifiAsksFirstAndABookIsNeverFetchedTwice() throws Exception {
		BookListingActivity listing = latest();
		ListView list = listing.getListView();
		// Rows 2 and 3 are The Wind in the Willows and Pride and Prejudice. Both intents are taken
		// now and opened later.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		Intent willows = shadowOf(listing).getNextStartedActivity();
		list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
		Intent pride = shadowOf(listing).getNextStartedActivity();

		// Not on Wi-Fi: the download waits for the user's word, and is queued once only
		BookDetailsActivity details = open(BookDetailsActivity.class, willows);
		// Without Wi-Fi each click asks first. The first yes queues the download, and the second
		// finds the book already there and shows the toast.
		for (int i = 0; i < 2; i++) {
			details.findViewById(ViewIds.loginButton).performClick();
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(shadowOf(ask).getMessage().toString().contains("connect to a Wifi network"));
			ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("This book is already in your library.", ShadowToast.getTextOfLatestToast());
		// Exactly one DownloadService start is allowed: the first read gets it, and a second read
		// returns null.
		assertEquals(DownloadService.class.getName(), shadowOf(details).getNextStartedService().getComponent().getClassName());
		assertEquals(null, shadowOf(details).getNextStartedService());
		BookDatabase db = new BookDatabase(details);
		assertEquals("The Wind in the Willows", db.getDownloadBySource("wind_willows_1104_librivox", BookSource.LIBRIVOX).getTitle());

		// A book in the library offers no download, only the way back to the sources
		db.insertBook("pp", "pride_prejudice_0902_librivox", DaisyFormat.DAISY202, BookSource.LIBRIVOX, 0, "/nowhere", "Pride and Prejudice", "Jane Austen", 0);
		db.close();
		details = open(BookDetailsActivity.class, pride);
		// A book already in the library makes the button read Log Out of Librivox. Its click goes
		// to the sources list without starting a download.
		assertEquals("Log Out of Librivox", text(details, ViewIds.loginButton));
		details.findViewById(ViewIds.loginButton).performClick();
		assertEquals(BookSourceListActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
		assertEquals(null, shadowOf(details).getNextStartedService());
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static BookListingActivity latest() throws InterruptedException {
		MenuGridActivity menu = Robolectric.buildActivity(MenuGridActivity.class).setup().get();
		menu.findViewById(19268124).performClick();
		return open(BookListingActivity.class, shadowOf(menu).getNextStartedActivity());
	}

	private static Intent heard(String... matches) {
		ArrayList<String> results = new ArrayList<String>(java.util.Arrays.asList(matches));
		return new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, results);
	}

	static <T extends android.app.Activity> T open(Class<T> type, Intent intent) throws InterruptedException {
		// Checks that the intent targets the expected class before building it, so a wrong screen
		// fails here.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		if (activity instanceof BookListingActivity) {
			BookListingActivity listing = (BookListingActivity) activity;
			// Polls for up to 10 s, every 20 ms, idling the main looper each time so the loaded
			// result can close the progress dialog.
			for (long end = System.currentTimeMillis() + 10000; listing.progressDialog.isShowing() && System.currentTimeMillis() < end;) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertFalse("the listing loads", listing.progressDialog.isShowing());
		}
		return activity;
	}

	static String row(BookListingActivity listing, int position) {
		ListView list = listing.getListView();
		View row = list.getAdapter().getView(position, null, list);
		List<String> texts = new ArrayList<String>();
		// Reads the title and subtitle views of a freshly built row and joins them with |.
		for (int id : new int[] {ViewIds.ID_TITLE, ViewIds.ID_SUBTITLE}) {
			texts.add(((TextView) row.findViewById(id)).getText().toString());
		}
		return String.join("|", texts);
	}
}
