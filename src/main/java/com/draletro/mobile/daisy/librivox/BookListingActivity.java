/*
 * Lists Librivox books one page at a time for the search type and query given in the intent. Its
 * package-private fields are shared state: BookFetchThread reads searchType, query and page and
 * fills books, while ListingResultHandler builds the adapter and footer over that list, sets
 * adapterReady and dismisses progressDialog. Tapping the footer row fetches the next page.
 */
package com.draletro.mobile.daisy.librivox;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draletro.mobile.daisy.AppConstants;
import com.draletro.mobile.daisy.LayoutIds;
import com.draletro.mobile.daisy.ViewIds;
import com.draletro.mobile.daisy.api.archive.BookMetadata;
import com.draletro.mobile.daisy.bookshare.SearchType;
import com.draletro.mobile.daisy.listadapters.SimpleItemAdapter;

import java.util.List;

/**
 * Shows the list of books from Librivox.
 *
 */
public class BookListingActivity extends ListActivity {
	/**
	 * Starts at 1 and rises by one per footer tap; Latest fetches pass it to getLatestBooks, while
	 * searches ignore it.
	 */
	int page;
	SearchType searchType;
	String query;
	
	SimpleItemAdapter adapter;
	List books;
	ProgressDialog progressDialog;
	TextView pageLabel;

	boolean adapterReady = false;

	/**
	 * Non-null only while the next-page footer is active; the result handler nulls it for searches
	 * or an empty list.
	 */
	View footerView;
	
	final Handler resultHandler = new ListingResultHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.bookListing);

		// get the menu selection from the intent
		Bundle extras = getIntent().getExtras();
		this.searchType = SearchType.fromValue(extras.getInt("searchType"));
		this.query = extras.getString("query");
		this.page = 1;

		ImageView background = (ImageView)findViewById(ViewIds.background);

		background.setImageResource(AppConstants.background);
		
		this.pageLabel = (TextView)this.findViewById(ViewIds.pageLabel);
		this.pageLabel.setText("");
		
		this.loadNextPage();
	}
	
    private void loadNextPage(){
    	// Starts a fetch only when no progress dialog is showing, so a second tap while loading
    	// starts no second thread; the dialog is cancelable, and cancelling it also allows a new
    	// fetch.
    	if((progressDialog == null || (progressDialog != null && !progressDialog.isShowing()))){
    		progressDialog = ProgressDialog.show(this, "", "Downloading Books...", true, true);
    		
    		//start the thread.
    		BookFetchThread t = new BookFetchThread(this, resultHandler);
    		t.start();
    	}
    }
    
	public void onListItemClick(ListView l, View v, int position, long id) {
		// With no header views the footer follows the adapter's rows, so its position equals
		// adapter.getCount(); with 20 books the footer is at position 20.
		if(position == this.adapter.getCount() && this.footerView != null){
			this.page++;
			
			this.loadNextPage();
		}else if(position < this.books.size()){
			// The hidden footer of a search stays a row of the list and opens nothing
			BookMetadata book = (BookMetadata)this.books.get(position);
			
			Intent intent = new Intent(this, BookDetailsActivity.class);
			
			Bundle bundle = new Bundle();
			bundle.putSerializable("book", book);
			intent.putExtras(bundle);
			
			startActivity(intent);
		}
	}

}
