/*
 * Checks that the navigation screen, opened from a reader's menu, lists a book's headings or pages
 * with their levels and sends the reader to the one chosen. Each test copies a sample book into a
 * temporary folder, imports it and builds a reader from the library's open intent. openNavigation
 * then starts the navigation screen from that reader and waits for its lists. rows flattens a list
 * into "level text;" pairs, so one assertion checks both order and depth. choose taps a row and
 * passes the screen's result back to the reader, because the test drives both activities itself.
 */
package com.draletro.mobile.daisy;

import static com.draletro.mobile.daisy.LibraryBooks.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.draletro.mobile.daisy.c.a.database.BookSource;
import com.draletro.mobile.daisy.listadapters.NavigationRow;
import com.draletro.mobile.daisy.navigation.NavLeaf;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class NavigationActivityTest {
	/**
	 * Gives each test a fresh folder, so one test's copy of a sample book never reaches another
	 * test.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/** Opens the navigation screen from the reader's menu and waits for its lists. */
	private static NavigationActivity openNavigation(AbstractReaderActivity reader) throws InterruptedException {
		// Clicking the navigation item should make the reader start the navigation screen for a
		// result. The assertion below checks where that request points before it is used.
		shadowOf(reader).clickMenuItem(ViewIds.navigationItem);
		ShadowActivity.IntentForResult started = shadowOf(reader).getNextStartedActivityForResult();
		assertEquals(NavigationActivity.class.getName(), started.intent.getComponent().getClassName());
		// The navigation screen is built from the reader's own intent, so it gets the same extras
		// the reader sent.
		NavigationActivity navigation = Robolectric.buildActivity(NavigationActivity.class, started.intent).setup().get();
		// The lists are only read once the loading dialog has closed.
		await(() -> !navigation.loadingDialog.isShowing());
		return navigation;
	}

	/**
	 * Each item must be a NavigationRow, or the cast throws. For example, a level-2 heading "Part
	 * A" adds "2 Part A;".
	 */
	private static String rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			NavigationRow row = (NavigationRow) adapter.getItem(i);
			text.append(row.getLevel()).append(' ').append(row).append(';');
		}
		return text.toString();
	}

	/** Taps a row and hands the screen's result back to the reader, which comes back to the front. */
	private static void choose(NavigationActivity navigation, ListView list, int row, ActivityController<? extends AbstractReaderActivity> reader) {
		shadowOf(list).performItemClick(row);
		// The screen must have set result code 1 after the tap before that result is handed on.
		assertEquals(1, shadowOf(navigation).getResultCode());
		// peekNextStartedActivity leaves the reader's request in its queue, so the result is
		// paired with that same request.
		shadowOf(reader.get()).receiveResult(shadowOf(reader.get()).peekNextStartedActivity(), 1, shadowOf(navigation).getResultIntent());
	}

	@Test
	public void audioPlayerJumpsToAHeadingOfItsNcc() throws Exception {
		File folder = SampleBooks.copy("daisy202", temp.newFolder());
		LibraryBooks.importBook(folder, BookSource.MANUAL);
		// Gives a1.mp3 a 2000 ms duration and no preparation delay, so the audio player can
		// prepare it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(folder.getPath() + "/a1.mp3"), new ShadowMediaPlayer.MediaInfo(2000, 0));
		ActivityController<AudioPlayerActivity> reader = Robolectric.buildActivity(AudioPlayerActivity.class, LibraryBooks.openFromLibrary(0, false)).setup();

		NavigationActivity navigation = openNavigation(reader.get());
		assertEquals("1 Chapter One;2 Part A;3 Detail;1 Chapter Two;", rows(navigation.mainList));
		// Row 2 is "Detail", the level-3 heading.
		choose(navigation, navigation.mainList, 2, reader);
		TextView section = (TextView) reader.get().findViewById(ViewIds.sectionInfo);
		// The reader's section line should change to this text once it has moved to the chosen
		// heading.
		await(() -> section.getText().toString().equals("a1.mp3 | a3 | 0 : 1000"));
		reader.pause().stop().destroy();
	}

	@Test
	public void textReaderJumpsToAPageOfItsNcx() throws Exception {
		LibraryBooks.importBook(SampleBooks.copy("daisy3", temp.newFolder()), BookSource.MANUAL);
		Intent intent = LibraryBooks.openFromLibrary(0, false);
		assertEquals(TextReaderActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<TextReaderActivity> reader = Robolectric.buildActivity(TextReaderActivity.class, intent).setup();

		NavigationActivity navigation = openNavigation(reader.get());
		assertEquals("1 Chapter One;2 Section 1.1;1 Chapter Two;", rows(navigation.mainList));
		// Tab 1 holds the page list. Its rows have level 0.
		TabHost tabs = (TabHost) navigation.findViewById(ViewIds.tabhost);
		tabs.setCurrentTab(1);
		ListView pages = (ListView) navigation.findViewById(ViewIds.page_nav_list);
		assertEquals("0 1;0 2;", rows(pages));
		// Row 1 is page "2".
		choose(navigation, pages, 1, reader);
		// The field is private, so it is read by reflection.
		TextReaderGlue glue = org.robolectric.util.ReflectionHelpers.getField(reader.get(), "readerGlue");
		await(() -> {
			// The reader need not wait for a page that runs no script to report its highlight.
			glue.highlightPending = false;
			try {
				// While the jump is still in progress, the segment list can be empty or hold
				// another type. Any exception therefore counts as "not there yet".
				return ((NavLeaf) reader.get().speechEngine.getCurrentSegments().get(0)).getTarget().toString().equals("book.xml#d4");
			} catch (Exception e) {
				return false;
			}
		});
		reader.pause().stop().destroy();
	}

	@Test
	public void keysWalkTheContentsByLevel() throws Exception {
		// Headings of levels 1, 2, 3, 2: the last one's parent is the first, past a deeper row.
		File folder = SampleBooks.copy("daisy202", temp.newFolder());
		LibraryBooks.edit(new File(folder, "ncc.html"), "<h1 id=\"h4\"><a href=\"s2.smil#p4\">Chapter Two</a></h1>", "<h2 id=\"h4\"><a href=\"s2.smil#p4\">Part B</a></h2>");
		LibraryBooks.importBook(folder, BookSource.MANUAL);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(folder.getPath() + "/a1.mp3"), new ShadowMediaPlayer.MediaInfo(2000, 0));
		ActivityController<AudioPlayerActivity> reader = Robolectric.buildActivity(AudioPlayerActivity.class, LibraryBooks.openFromLibrary(0, false)).setup();
		NavigationActivity navigation = openNavigation(reader.get());
		// Confirms the edit made the last heading a level-2 row before the keys are tested.
		assertEquals("1 Chapter One;2 Part A;3 Detail;2 Part B;", rows(navigation.mainList));

		// Traced pairwise with the next array. VOLUME_DOWN selects row 0, and SEARCH moves to row
		// 1 (Part A). VOLUME_DOWN then skips the deeper Detail and lands on row 3. MENU goes back
		// to row 0, Part B's parent.
		int[] keys = {KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_SEARCH, KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_MENU};
		int[] selected = {0, 1, 3, 0};
		for (int i = 0; i < keys.length; i++) {
			// onKeyDown is called directly, so only the navigation screen's own key handling is
			// exercised.
			navigation.onKeyDown(keys[i], new KeyEvent(KeyEvent.ACTION_DOWN, keys[i]));
			assertEquals(selected[i], navigation.mainList.getSelectedItemPosition());
		}
		reader.pause().stop().destroy();
	}
}
