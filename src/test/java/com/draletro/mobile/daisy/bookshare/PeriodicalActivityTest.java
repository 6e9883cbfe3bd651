/*
 * Tests the periodical screens against BookshareServer. periodicals opens
 * PeriodicalCategoryActivity with a logged-in user and waits for its list, and editions reads the
 * edition of every row. One test opens a periodical's editions, downloads the third and finds it
 * among the completed books in BookDatabase. The other marks favourites through the context menu
 * and checks that PeriodicalFavoriteActivity lists all their editions newest first. The details,
 * download and text helpers come from BookDetailsActivityTest.
 */
package com.draletro.mobile.daisy.bookshare;

import static com.draletro.mobile.daisy.Screens.longPress;
import static com.draletro.mobile.daisy.Screens.waitFor;
import static com.draletro.mobile.daisy.bookshare.BookDetailsActivityTest.details;
import static com.draletro.mobile.daisy.bookshare.BookDetailsActivityTest.download;
import static com.draletro.mobile.daisy.bookshare.BookDetailsActivityTest.text;
import static com.draletro.mobile.daisy.bookshare.MenuGridActivityTest.withUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.draletro.mobile.daisy.ViewIds;
import com.draletro.mobile.daisy.bookshare2.BookEntry;
import com.draletro.mobile.daisy.c.a.database.BookDatabase;
import com.draletro.mobile.daisy.c.a.database.BookRecord;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import standin.BookshareServer;

@RunWith(RobolectricTestRunner.class)
public class PeriodicalActivityTest {

	@Before
	public void startServer() throws Exception {
		BookshareServer.start();
		// Reports external storage as mounted for every test; the download in the first test runs
		// in this state.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private static PeriodicalCategoryActivity periodicals() throws InterruptedException {
		PeriodicalCategoryActivity activity = Robolectric.buildActivity(PeriodicalCategoryActivity.class,
				withUser(PeriodicalCategoryActivity.class)).setup().get();
		// Polls until an adapter is set; reading the list before that would find none.
		waitFor("the periodicals", () -> activity.getListView().getAdapter() != null);
		return activity;
	}

	private static List<String> editions(ListView list) {
		List<String> editions = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Every row is cast to BookEntry, so this only works on lists that hold nothing else,
			// not even a footer row.
			editions.add(((BookEntry) list.getAdapter().getItem(i)).getEdition());
		}
		return editions;
	}

	@Test
	public void editionsOfAPeriodicalAndAnEditionsDownload() throws Exception {
		PeriodicalCategoryActivity category = periodicals();
		ListView list = category.getListView();
		assertEquals(3, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		Intent intent = shadowOf(category).getNextStartedActivity();
		PeriodicalFavoriteActivity activity = Robolectric.buildActivity(PeriodicalFavoriteActivity.class, intent).setup().get();
		waitFor("the editions", () -> activity.getListView().getAdapter() != null);
		// The first periodical's editions come in ascending order, 01152011 first.
		assertEquals(List.of("01152011", "02012011", "03012011"), editions(activity.getListView()));

		BookDetailsActivity edition = details(activity, activity.getListView(), 2);
		assertEquals("Weekly Science Digest", text(edition, ViewIds.titleLabel));
		download(edition);
		BookDatabase db = new BookDatabase(RuntimeEnvironment.getApplication());
		boolean found = false;
		for (BookRecord book : (List<BookRecord>) db.getCompletedBooks()) {
			// The edition at index 2, 03012011, is stored under the periodical's title with the
			// date written out as March 1, 2011.
			found |= book.getTitle().equals("Weekly Science Digest, March 1, 2011");
		}
		db.close();
		assertTrue(found);
		// The edition's details, opened again, say it is in the library
		assertEquals("Log Out of Bookshare", text(details(activity, activity.getListView(), 2), ViewIds.actionButton));
	}

	@Test
	public void favouritesMarkedByTheContextMenuListTheirEditionsNewestFirst() throws Exception {
		PeriodicalCategoryActivity category = periodicals();
		ListView list = category.getListView();
		// The gazette has no editions yet; it comes first so the others' editions join its empty answer
		longPress(list, 2, "Add Favorite");
		longPress(list, 0, "Add Favorite");
		longPress(list, 1, "Add Favorite");
		// The add, remove, add sequence on row 1 must leave that periodical a favourite.
		longPress(list, 1, "Remove Favorite");
		longPress(list, 1, "Add Favorite");
		// Row 0's long press sets the mark on its BookEntry in the list.
		assertTrue(((BookEntry) list.getAdapter().getItem(0)).isMarked());

		Intent intent = withUser(PeriodicalFavoriteActivity.class)
				.putExtra("searchType", SearchType.Favorite_Periodicals.getValue());
		PeriodicalFavoriteActivity favorites = Robolectric.buildActivity(PeriodicalFavoriteActivity.class, intent).setup().get();
		waitFor("the editions", () -> favorites.getListView().getAdapter() != null);
		// Five editions from the marked periodicals merge into one list, sorted from 03012011 down
		// to 12012010.
		assertEquals(List.of("03012011", "02012011", "01312011", "01152011", "12012010"), editions(favorites.getListView()));
	}
}
