/*
 * Shows every catalog category to a logged-in user and opens a book listing for the category the
 * user taps. onCreate reads the user parameters from the intent and starts a BookCategoryLoader
 * with a CategoryHandler behind a cancelable progress dialog. loadCategories fills the shared
 * categories field with all pages, and showCategories binds that field to the list, so
 * showCategories needs loadCategories to have succeeded first.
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
import android.widget.LinearLayout;
import android.widget.ListView;

import com.draletro.mobile.daisy.LayoutIds;
import com.draletro.mobile.daisy.ViewIds;
import com.draletro.mobile.daisy.bookshare2.BookshareClient;
import com.draletro.mobile.daisy.bookshare2.CategoryList;
import com.draletro.mobile.daisy.error2.ServiceException;
import com.draletro.mobile.daisy.error2.RemoteException2;
import com.draletro.mobile.daisy.error2.XmlParseException;
import com.draletro.mobile.daisy.listadapters.StringAdapter;

public class BookCategoryActivity extends ListActivity {

	UserParamParcel userParams;
	CategoryList categories;
	ProgressDialog progressDialog;

	final Handler handler = new CategoryHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.list);

		userParams = getIntent().getExtras().getParcelable("user_params");

		// The dialog check keeps a second loader from starting while one started by this instance
		// is still showing its dialog.
		if (progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = ProgressDialog.show(BookCategoryActivity.this, "",
					"Downloading Categories...", true, true);
			BookCategoryLoader categoryLoader = new BookCategoryLoader(this, handler);
			categoryLoader.start();
		}

		// The shared list layout has a built-in loading row, which this screen removes from its
		// parent so only the list shows.
		LinearLayout loadingLayout = (LinearLayout) findViewById(ViewIds.loadingLayout);
		LinearLayout listLayout = (LinearLayout)loadingLayout.getParent();
		listLayout.removeView(loadingLayout);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Intent bookListingIntent = new Intent(this, BookListingActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("user_params", userParams);
		bundle.putInt("searchType", SearchType.Categories.getValue());
		// The tapped position indexes the merged category list directly, and that category's name
		// becomes the query for a Categories search.
		bundle.putString("query", (String) categories.getCategories().get(position));
		bookListingIntent.putExtras(bundle);
		startActivity(bookListingIntent);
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

	final void showCategories() {
		setListAdapter(new StringAdapter(this, LayoutIds.categoryItem,
				ViewIds.itemText, categories.getCategories()));
		// Text filtering lets typed letters narrow the category list.
		getListView().setTextFilterEnabled(true);
	}

	// Fetches the first page, then appends the categories of every further page
	final void loadCategories() throws ServiceException,
			RemoteException2, XmlParseException {
		int page = 1;
		BookshareClient client = new BookshareClient(userParams.getUsername(),
				userParams.getPassword());
		client.setPageLimit(200);
		// Page 1 is fetched on its own because its result supplies getNumPages and the list that
		// later pages are added to.
		categories = client.listCategories(1);
		// With 3 pages the loop fetches pages 2 and 3 after page 1; with 1 or 0 pages it never
		// runs. An exception stops it and leaves categories holding only the pages fetched so far.
		while (page < categories.getNumPages()) {
			page++;
			CategoryList nextPage = client.listCategories(page);
			categories.getCategories().addAll(nextPage.getCategories());
		}
	}
}
