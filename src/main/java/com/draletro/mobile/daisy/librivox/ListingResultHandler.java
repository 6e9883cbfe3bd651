/*
 * Applies each BookFetchThread result on the main thread, but only while the activity's progress
 * dialog is still showing, so a result that arrives after the dialog was cancelled is ignored
 * here. On status 0 it builds the adapter and next-page footer once, hides and drops the footer
 * for searches or an empty list, refreshes the list and shows the page number; the other known
 * codes show a toast. The dialog is dismissed for every code handled.
 */
package com.draletro.mobile.daisy.librivox;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.draletro.mobile.daisy.LayoutIds;
import com.draletro.mobile.daisy.ViewIds;
import com.draletro.mobile.daisy.bookshare.SearchType;
import com.draletro.mobile.daisy.listadapters.SimpleItemAdapter;

final class ListingResultHandler extends Handler {
	final BookListingActivity activity;
	
	ListingResultHandler(BookListingActivity activity){
		super();
		
		this.activity = activity;
	}
	
	@Override
	public final void handleMessage(final Message msg) {
		final int statusCode = msg.getData().getInt("status_code");
		
		if (activity.progressDialog.isShowing())
        {
            if (statusCode == 0) {
                // books fetched
                if (activity.books != null)
                {
                    // initialize the list once
                    if (!activity.adapterReady)
                    {
                        // Built only on the first successful result; later pages reuse this
                        // adapter and are shown through notifyDataSetChanged below.
                        activity.adapter = new SimpleItemAdapter(activity, 
                        		LayoutIds.bookListItem, ViewIds.bookItemText, activity.books);
                        
                        activity.footerView = activity.getLayoutInflater().inflate(
                        		LayoutIds.moreFooter, activity.getListView(), false);
                        activity.footerView.setTag(new Integer(3523521));
                        
                        // The footer is added before setListAdapter, the order ListView requires
                        // on older Android versions.
                        activity.getListView().addFooterView(activity.footerView);
                        
                        // set the listadapter for this ListActivity
                        activity.setListAdapter(activity.adapter);
                        activity.getListView().setTextFilterEnabled(false);
                        activity.adapterReady = true;
                    }
                	// Only the Latest listing pages, so searches lose the footer after their first
                	// result; nulling footerView also stops onListItemClick from treating the last
                	// row as a next-page tap.
                	if(activity.books.size() == 0 || activity.searchType != SearchType.Latest) {
                        //hide the footer view
                    	activity.footerView.setVisibility(View.INVISIBLE);
                    	activity.footerView = null;
                    }
                    if (activity.adapter != null)
                    {
                        // force update by invalidating
                        activity.adapter.notifyDataSetChanged();
                    }
                    // Shows the page just loaded, for example "Page 2" after one footer tap.
                    activity.pageLabel.setText(String.format("Page %d", activity.page));
                }
            }else if (statusCode == 3) {
                // no data returned
                Toast.makeText(activity.getApplicationContext(),
                		"No data returned from Librivox.  The Librivox service may be temporarily down.", 
                        Toast.LENGTH_SHORT).show();
            
            }else if (statusCode == 2) {
                // no internet connection
                Toast.makeText(activity.getApplicationContext(),
                		"Failed to connect to Librivox", 
                        Toast.LENGTH_SHORT).show();
            }else if (statusCode == 1) {
                // invalid login
                Toast.makeText(activity.getApplicationContext(),
                		"Username/Password Incorrect", 
                        Toast.LENGTH_SHORT).show();
            }

            // hide progress dialog
            activity.progressDialog.dismiss();
        }
	}
}
