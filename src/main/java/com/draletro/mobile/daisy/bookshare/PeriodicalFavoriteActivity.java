/*
 * Shows periodical editions in one of two modes, chosen by the searchType extra. Periodicals mode
 * shows one page of a single periodical, using the int query as its id. Favorite mode shows the
 * first page of every favorite stored in the local database, merged and sorted with
 * SortOrder.Date. onCreate picks the mode and calls startDownload, which shows a progress dialog
 * and starts the load thread. downloadPeriodicals fills periodicalPage, and buildView displays it.
 */
package com.draletro.mobile.daisy.bookshare;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.draletro.mobile.daisy.LayoutIds;
import com.draletro.mobile.daisy.ViewIds;
import com.draletro.mobile.daisy.listadapters.DetailAdapter;
import com.draletro.mobile.daisy.c.a.database.BookDatabase;
import com.draletro.mobile.daisy.bookshare2.BookEntry;
import com.draletro.mobile.daisy.bookshare2.BookshareClient;
import com.draletro.mobile.daisy.bookshare2.SearchResults;
import com.draletro.mobile.daisy.bookshare2.SortOrder;
import com.draletro.mobile.daisy.error2.RemoteException2;
import com.draletro.mobile.daisy.error2.ServiceException;
import com.draletro.mobile.daisy.error2.XmlParseException;

import java.util.List;

public class PeriodicalFavoriteActivity extends ListActivity {

	ProgressDialog progressDialog;
	SearchType listingType;
	SearchResults periodicalPage;
	List favorites;
	int queryId;
	int page;

	UserParamParcel userParams;
	final Handler handler = new PeriodicalFavoriteStatusHandler(this);

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(LayoutIds.LISTING);

		// Pull off the listing type so we know what we're trying to download
		Bundle b = getIntent().getExtras();
		this.listingType = SearchType.fromValue(b.getInt("searchType"));
		// Used only in Periodicals mode; favorite mode takes its ids from the database.
		this.queryId = b.getInt("query");

		this.userParams = b.getParcelable("user_params");
		page = 1;

		if (listingType == SearchType.Favorite_Periodicals) {
			BookDatabase db = new BookDatabase(this);
			this.favorites = db.getFavoritePeriodicals();
			db.close();
			// With no favorites nothing is downloaded: the toast is shown and the activity
			// finishes.
			if (this.favorites.size() == 0) {
				Toast.makeText(this, "You have not chosen any favorite periodicals.",
						Toast.LENGTH_LONG).show();
				this.finish();
			} else {
				startDownload();
			}

		} else {
			startDownload();
		}

	}

	private void startDownload() {
		if (progressDialog == null || progressDialog.isShowing() == false) {
			// Single-periodical mode gets an indeterminate spinner. Favorite mode gets a
			// horizontal bar, because downloadPeriodicals advances it once for each favorite.
			if (listingType == SearchType.Periodicals) {
				progressDialog = ProgressDialog.show(this, "",
						"Downloading Periodicals...", true, true);
			} else if (listingType == SearchType.Favorite_Periodicals) {
				progressDialog = new ProgressDialog(this);
				progressDialog
						.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setMessage("Downloading Favorites...");
				progressDialog.show();
			}

			new PeriodicalFavoriteLoadThread(this, handler).start();
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		BookEntry item = (BookEntry) periodicalPage.getResults().get(position);
		Intent i = new Intent(PeriodicalFavoriteActivity.this,
				BookDetailsActivity.class);
		Bundle b = new Bundle();
		// The entry is stored as a Serializable under "periodical", not as a Parcelable.
		b.putSerializable("periodical", item);
		b.putParcelable("user_params", this.userParams);
		i.putExtras(b);
		startActivity(i);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		BookMenuHelper.createOptionsMenu(this, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (BookMenuHelper.handleOptionsItem(this, item))
			return true;
		else
			return super.onOptionsItemSelected(item);
	}

	void buildView() {
		// Leaves the list untouched when nothing has been downloaded.
		if (periodicalPage != null) {
			// The page line shows page, which onCreate sets to 1, and the page count reported by
			// the results.
			DetailAdapter listAdapter = new DetailAdapter(this,
					LayoutIds.PERIODICAL_ROW, ViewIds.ROW_TEXT, periodicalPage.getResults());
			((TextView) findViewById(ViewIds.PAGE_TEXT))
					.setText(String.format("Page %d of %d", Integer.valueOf(page),
							Integer.valueOf(periodicalPage.getNumPages())));
			setListAdapter(listAdapter);
			getListView().setTextFilterEnabled(false);
		}
	}

	void downloadPeriodicals() throws ServiceException, RemoteException2, XmlParseException {
		BookshareClient client = new BookshareClient(userParams.getUsername(), userParams.getPassword());
		// A limit of 170 is set on the client before any request.
		client.setPageLimit(170);
		if (listingType == SearchType.Periodicals) {
			periodicalPage = client.getPeriodical(page, queryId);
		} else if (listingType == SearchType.Favorite_Periodicals) {
			// The bar runs from 0 to the number of favorites. With 4 favorites it steps to 1, 2, 3
			// and 4 as each request returns.
			progressDialog.setMax(favorites.size());
			progressDialog.setProgress(0);
			int count = 0;
			// Collect the first page of editions of every favorite periodical
			for (BookEntry favorite : (List<BookEntry>) favorites) {
				// The first response becomes the container, and later responses are appended to
				// its results.
				if (periodicalPage == null) {
					periodicalPage = client.getPeriodical(1, favorite.getId());
				} else {
					SearchResults editions = client.getPeriodical(1, favorite.getId());
					periodicalPage.getResults().addAll(editions.getResults());
				}
				count++;
				progressDialog.setProgress(count);
			}
			// Sorts the combined editions with SortOrder.Date. The null check covers the case
			// where no favorite was fetched.
			if (periodicalPage != null) {
				periodicalPage.sortBy(SortOrder.Date);
			}
		}
	}
}
