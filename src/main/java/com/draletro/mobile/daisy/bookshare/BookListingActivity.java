/*
 * Pages through the book results of one SearchType and opens the details screen for a chosen book.
 * onCreate reads the search type, query and user parameters, and loadPage starts a
 * BookListingLoadThread that reports to BookListingStatusHandler behind a progress dialog.
 * loadResults fetches the current page and merges it into results; showResults builds the adapter
 * and a "more" footer once, then refreshes them. The footer sits just past the last result, so a
 * click at the position equal to the adapter count asks for the next page.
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

import com.draletro.mobile.daisy.LayoutIds;
import com.draletro.mobile.daisy.ViewIds;
import com.draletro.mobile.daisy.bookshare2.BookSearchResult;
import com.draletro.mobile.daisy.bookshare2.BookSummary;
import com.draletro.mobile.daisy.bookshare2.BookshareClient;
import com.draletro.mobile.daisy.error2.ServiceException;
import com.draletro.mobile.daisy.error2.RemoteException2;
import com.draletro.mobile.daisy.error2.XmlParseException;
import com.draletro.mobile.daisy.listadapters.BookStatusAdapter;

import java.util.List;

public class BookListingActivity extends ListActivity {

	UserParamParcel userParams;
	SearchType searchType;
	String query;
	/**
	 * One-based page number. A click raises it before loading, and loadResults then replaces it
	 * with the page the server reports.
	 */
	int page;
	BookSearchResult results;
	BookStatusAdapter adapter;
	View footerView;
	TextView pageLabel;
	ProgressDialog progressDialog;
	/**
	 * Ensures the adapter and footer are created only on the first showResults call, and the
	 * footer is added only once.
	 */
	boolean adapterReady = false;

	final Handler handler = new BookListingStatusHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.list);
		Bundle extras = getIntent().getExtras();
		searchType = SearchType.fromValue(extras.getInt("searchType"));
		query = extras.getString("query");
		userParams = (UserParamParcel) extras.getParcelable("user_params");
		page = 1;

		pageLabel = (TextView)findViewById(ViewIds.pageLabel);
		pageLabel.setText("");
		loadPage();
	}

	private void loadPage() {
		if (progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = ProgressDialog.show(BookListingActivity.this, "",
					"Downloading Books...", true, true);
			BookListingLoadThread booksLoader = new BookListingLoadThread(this,
					handler);
			booksLoader.start();
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// See if the position is at the end of the list
		if (position == adapter.getCount()) {
			// Only load another page if there is one
			if (page < results.getNumPages()) {
				page++;
				loadPage();
			}
		} else {
			// Positions below the adapter count map one-to-one into the merged results list.
			BookSummary book = (BookSummary) results.getResults().get(position);
			Intent details = new Intent(this, BookDetailsActivity.class);
			Bundle extras = new Bundle();
			extras.putSerializable("book", book);
			extras.putParcelable("user_params", userParams);
			details.putExtras(extras);
			startActivity(details);
		}
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		BookMenuHelper.createOptionsMenu(this, menu);
        return true;
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(!BookMenuHelper.handleOptionsItem(this, item))
			return super.onOptionsItemSelected(item);
		return true;
	}

	final void showResults() {
		if (results != null) {
			if (!adapterReady) {
				adapter = new BookStatusAdapter(this, LayoutIds.bookItem,
						ViewIds.itemText, results.getResults());
				footerView = getLayoutInflater().inflate(LayoutIds.moreFooter,
						getListView(), false);
				footerView.setTag(new Integer(3523521));
				getListView().addFooterView(footerView);
				setListAdapter(adapter);
				getListView().setTextFilterEnabled(false);
				adapterReady = true;
			}
			// Hide the footer when there is nothing more to load
			if (results.getResults().size() == 0 || page == results.getNumPages()) {
				footerView.setVisibility(View.INVISIBLE);
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			// For example, this shows "Page 2 of 5".
			pageLabel.setText(String.format("Page %d of %d", page,
					results.getNumPages()));
		}
	}

	final void loadResults() throws ServiceException,
			RemoteException2, XmlParseException {
		BookshareClient client = new BookshareClient(userParams.getUsername(),
				userParams.getPassword());
		BookSearchResult pageResults = null;
		// The voice variant of the title/author search uses the same text search as the typed one.
		if (searchType == SearchType.Categories) {
			pageResults = client.searchBooksByCategory(query, page);
		} else if (searchType == SearchType.Latest) {
			pageResults = client.latestBooks(page);
		} else if (searchType == SearchType.Popular) {
			pageResults = client.popularBooks(page);
		} else if (searchType == SearchType.Search_TitleAuthor
				|| searchType == SearchType.Search_TitleAuthor_Voice) {
			pageResults = client.searchBooks(query, page);
		}
		page = pageResults.getPage();
		// The first response is kept whole, so its page count stays in use. Later pages add only
		// their rows.
		if (results == null) {
			results = pageResults;
		} else {
			// Appends, on the UI thread that reads it, into the list the adapter already holds, so
			// notifyDataSetChanged in showResults shows the new rows.
			final List pageList = pageResults.getResults();
			runOnUiThread(new Runnable() {
				public void run() {
					results.getResults().addAll(pageList);
				}
			});
		}
	}
}
