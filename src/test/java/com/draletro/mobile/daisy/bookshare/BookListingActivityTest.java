/*
 * Opens book listings as the menu grid would, attaching the user through withUser, and waits for
 * each first page before checking its rows. A listing shows one page of results plus a final row
 * that loads the next page, so titles leaves that row out. Categories are checked by building the
 * listing that a category tap starts.
 */
package com.draletro.mobile.daisy.bookshare;

import static com.draletro.mobile.daisy.Screens.waitFor;
import static com.draletro.mobile.daisy.bookshare.MenuGridActivityTest.withUser;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.draletro.mobile.daisy.ViewIds;
import com.draletro.mobile.daisy.bookshare2.BookSummary;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.BookshareServer;

@RunWith(RobolectricTestRunner.class)
public class BookListingActivityTest {

	@Before
	public void startServer() throws Exception {
		// The listings load their pages from this server, so it is started before each test.
		BookshareServer.start();
	}

	/** Opens a listing as the menu grid does and waits for its first page. */
	static BookListingActivity listing(SearchType type, String query) throws InterruptedException {
		// query stays null for listings that are not searches.
		Intent intent = withUser(BookListingActivity.class).putExtra("searchType", type.getValue()).putExtra("query", query);
		BookListingActivity activity = Robolectric.buildActivity(BookListingActivity.class, intent).setup().get();
		// Loading runs in the background; the page label reading "Page 1 of" marks the first page
		// as shown.
		waitFor("the first page", () -> page(activity).startsWith("Page 1 of"));
		return activity;
	}

	static String page(BookListingActivity activity) {
		return ((TextView) activity.findViewById(ViewIds.pageLabel)).getText().toString();
	}

	static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<>();
		// Stops one short of the count to skip the final more row.
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
			titles.add(((BookSummary) list.getAdapter().getItem(i)).getTitle());
		}
		return titles;
	}

	@Test
	public void popularPagesWithItsMoreRowAndOpensABook() throws Exception {
		BookListingActivity activity = listing(SearchType.Popular, null);
		ListView list = activity.getListView();
		assertEquals("Page 1 of 2", page(activity));
		// There are 50 titles on the first page, so the adapter holds 51 rows, with the more row
		// at position 50.
		assertEquals(50, titles(list).size());
		assertEquals("The Lighthouse Keeper's Log", titles(list).get(0));
		assertEquals("The River Atlas", titles(list).get(1));

		// Tapping position 50, the more row, appends the second page to the list.
		list.performItemClick(null, 50, 50);
		waitFor("the second page", () -> page(activity).equals("Page 2 of 2"));
		// There are 56 titles in all, 50 from page 1 and 6 from page 2, and on the last page the
		// footer is hidden.
		assertEquals(56, titles(list).size());
		assertEquals(View.INVISIBLE, activity.footerView.getVisibility());

		list.performItemClick(null, 1, 1);
		// The details screen gets the whole BookSummary as the serializable "book" extra.
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(BookDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(1004, ((BookSummary) details.getSerializableExtra("book")).getId());
	}

	@Test
	public void latestAndTitleAuthorSearch() throws Exception {
		assertEquals("Small Engines of the Sky", titles(listing(SearchType.Latest, null).getListView()).get(0));
		// The search is typed in lower case and still finds both books, on a single page.
		BookListingActivity search = listing(SearchType.Search_TitleAuthor, "mara quill");
		assertEquals("Page 1 of 1", page(search));
		assertEquals(List.of("The Lighthouse Keeper's Log", "The River Atlas"), titles(search.getListView()));
	}

	@Test
	public void categoriesThenACategorysBooks() throws Exception {
		BookCategoryActivity categories = Robolectric.buildActivity(BookCategoryActivity.class,
				withUser(BookCategoryActivity.class)).setup().get();
		ListView list = categories.getListView();
		// The categories load in the background; the adapter being set marks them as arrived.
		waitFor("the categories", () -> list.getAdapter() != null);
		assertEquals(6, list.getAdapter().getCount());
		// Category rows are plain strings, not book summaries.
		assertEquals("Biographies & Memoirs", list.getAdapter().getItem(0));
		assertEquals("Poetry", list.getAdapter().getItem(4));

		// Row 4 is Poetry; its tap starts a listing, which is then built from the recorded Intent.
		list.performItemClick(null, 4, 4);
		Intent intent = shadowOf(categories).getNextStartedActivity();
		BookListingActivity poetry = Robolectric.buildActivity(BookListingActivity.class, intent).setup().get();
		waitFor("the category's books", () -> page(poetry).startsWith("Page 1 of"));
		List<String> titles = titles(poetry.getListView());
		assertEquals("Songs for a Winter Garden", titles.get(0));
	}
}
