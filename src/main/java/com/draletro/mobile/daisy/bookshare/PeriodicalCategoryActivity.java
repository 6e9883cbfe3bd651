/*
 * Lists every periodical from the service and lets the user mark favorites, which are kept in the
 * local book database. onCreate shows a progress dialog and starts a load thread with a status
 * handler. downloadPeriodicals builds periodicalPage from all result pages, and buildView reads
 * it, so buildView relies on that download having run. Favorite state is stored both on the entry
 * via setMarked and in the database, and the adapter is refreshed after each change. Choosing a
 * periodical opens PeriodicalFavoriteActivity in Periodicals mode with the periodical's id as the
 * query.
 */
package com.draletro.mobile.daisy.bookshare;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.draletro.mobile.daisy.LayoutIds;
import com.draletro.mobile.daisy.ViewIds;
import com.draletro.mobile.daisy.listadapters.FavoriteAdapter;
import com.draletro.mobile.daisy.c.a.database.BookDatabase;
import com.draletro.mobile.daisy.bookshare2.BookEntry;
import com.draletro.mobile.daisy.bookshare2.BookshareClient;
import com.draletro.mobile.daisy.bookshare2.SearchResults;
import com.draletro.mobile.daisy.error2.RemoteException2;
import com.draletro.mobile.daisy.error2.ServiceException;
import com.draletro.mobile.daisy.error2.XmlParseException;

import java.util.Iterator;
import java.util.List;

public class PeriodicalCategoryActivity extends ListActivity{
	
	/**
	 * Entries from every page, merged into the first page's results. List positions index directly
	 * into its results.
	 */
	SearchResults periodicalPage;
	ProgressDialog progressDialog;
	/**
	 * Created in buildView. addFavorite and removeFavorite call notifyDataSetChanged on it, so
	 * they depend on buildView having run.
	 */
	FavoriteAdapter adapter;
	UserParamParcel userParams;
	
	final Handler handler = new PeriodicalCategoryStatusHandler(this);
	
	@Override
	public void onCreate(Bundle savedInstance)
	{
		super.onCreate(savedInstance);
		setContentView(LayoutIds.LISTING);
		
		userParams = getIntent().getExtras().getParcelable("user_params");
		// A download starts only when no progress dialog is showing, so the load thread is not
		// started alongside one already in progress.
		if(progressDialog == null || progressDialog.isShowing() == false)
		{
			progressDialog = ProgressDialog.show(this, "", "Downloading Periodicals...", true, true);
			new PeriodicalCategoryLoadThread(this, handler).start();
		}
        // A long press on a row opens the favorite menu built in onCreateContextMenu.
        registerForContextMenu(getListView());
        // Remove the Favorites real estate since it's not relevant for this page
        LinearLayout layout = (LinearLayout) this.findViewById(ViewIds.FAVORITES_AREA);
        ((LinearLayout) layout.getParent()).removeView(layout);
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		// Rows map one-to-one onto periodicalPage results, so the clicked position selects the
		// entry directly.
		BookEntry entry = (BookEntry) periodicalPage.getResults().get(position);
		openPeriodicalListing(entry);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);
		final AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo)menuInfo;
		BookEntry entry = (BookEntry) periodicalPage.getResults().get(acmi.position);
		// The menu offers the opposite of the entry's stored state: item 1302 removes a favorite
		// and item 1301 adds one. onContextItemSelected acts on the same two ids.
		if(isFavorite(entry))
		{
			menu.setHeaderTitle(entry.getTitle());
			menu.add(Menu.NONE, 1302, 0, "Remove Favorite");
		}
		else
		{
			menu.setHeaderTitle(entry.getTitle());
			menu.add(Menu.NONE, 1301, 0, "Add Favorite");
		}

	}
	
	@Override
	public boolean onContextItemSelected(MenuItem menuItem)
	{
		final AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo)menuItem.getMenuInfo();
		BookEntry entry = (BookEntry) periodicalPage.getResults().get(acmi.position);
		if(menuItem.getItemId() == 1302)
		{
			removeFavorite(entry);
		}
		else if(menuItem.getItemId() == 1301)
		{
			addFavorite(entry);

		}
		// Returns true for every item, so the selection is reported as handled whatever its id.
		return true;
	}
	
	/**
	 * Expects the clicked view's tag to hold a BookEntry, so the periodical opens without needing
	 * a row position.
	 */
	public void periodicalClickHandler(View view)
	{
		BookEntry entry = (BookEntry)view.getTag();
		openPeriodicalListing(entry);
	}
	
	/**
	 * Toggles favorite state for the BookEntry in the view's tag. The decision is based on the
	 * database, not on the entry's marked flag.
	 */
	public void favoriteClickHandler(View view)
	{
		BookEntry entry = (BookEntry)view.getTag();
		if(isFavorite(entry))
		{
			removeFavorite(entry);
		}
		else
		{
			addFavorite(entry);
		}
	}
	
	private void openPeriodicalListing(BookEntry item)
	{
		Intent i = new Intent(PeriodicalCategoryActivity.this, PeriodicalFavoriteActivity.class);
		Bundle b = new Bundle();
		b.putParcelable("user_params", this.userParams);
		b.putInt("searchType", SearchType.Periodicals.getValue());
		// The periodical id goes in as an int under "query", and PeriodicalFavoriteActivity reads
		// it with getInt.
		b.putInt("query", ((BookEntry)item).getId());
		i.putExtras(b);
		startActivity(i);

	}
	
	/**
	 * Reads the whole favorites list from the database on each call and scans it for a matching
	 * id. It returns false when the list is empty.
	 */
	private boolean isFavorite(BookEntry entry)
	{
		boolean marked = false;
		BookDatabase db = new BookDatabase(this);
		List<BookEntry> favoriteList = db.getFavoritePeriodicals();
		db.close();
		BookEntry fav;
		Iterator<BookEntry> iterator = favoriteList.iterator();
		while(iterator.hasNext())
		{
			fav = iterator.next();
			if(fav.getId() == entry.getId())
			{
				marked = true;
				break;
			}	
		}
		return marked;
	}

	
	private void addFavorite(BookEntry entry)
	{
		BookDatabase db = new BookDatabase(this);
		// The in-memory flag and the database are updated together, so the list and the stored
		// favorites agree once the adapter refreshes.
		entry.setMarked(true);
		db.addFavoritePeriodical(entry.getId(), entry.getTitle());
		db.close();
		adapter.notifyDataSetChanged();
	}
	
	private void removeFavorite(BookEntry entry)
	{
		BookDatabase db = new BookDatabase(this);
		entry.setMarked(false);
		db.removeFavoritePeriodical(entry.getId());
		db.close();
		adapter.notifyDataSetChanged();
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
	
	/**
	 * Marks each downloaded entry whose id matches a stored favorite, then binds all results to a
	 * new adapter. The scan compares every periodical with every favorite until a match is found.
	 * For example, 200 periodicals and 5 favorites need at most 1000 comparisons.
	 */
	void buildView()
	{
		BookDatabase db = new BookDatabase(this);
		List favoriteList = db.getFavoritePeriodicals();
		db.close();
		// Mark the downloaded periodicals that are already favorites
		for (BookEntry entry : (List<BookEntry>) periodicalPage.getResults())
		{
			for (BookEntry fav : (List<BookEntry>) favoriteList)
			{
				if (entry.getId() == fav.getId())
				{
					entry.setMarked(true);
					break;
				}
			}
		}
		adapter = new FavoriteAdapter(this, LayoutIds.PERIODICAL_CATEGORY_ROW,
				ViewIds.ROW_TEXT, periodicalPage.getResults());
		setListAdapter(adapter);
		getListView().setTextFilterEnabled(false);
	}
	
	void downloadPeriodicals() throws ServiceException, RemoteException2, XmlParseException
	{
		// page counts the pages already fetched. If getNumPages returns 3, the loop fetches page
		// 2, then page 3, and stops.
		int page = 1;
		BookshareClient client = new BookshareClient(userParams.getUsername(), userParams.getPassword());
		// A limit of 200 is passed to the client before the first request.
		client.setPageLimit(200);
		periodicalPage = client.listPeriodicals(1);
		// Append the remaining pages to the first one
		while (page < periodicalPage.getNumPages())
		{
			page++;
			SearchResults nextPage = client.listPeriodicals(page);
			// Appends to the first page's result list, so periodicalPage ends up holding every
			// page's entries while keeping the first page's other fields.
			periodicalPage.getResults().addAll(nextPage.getResults());
		}
	}
}
