/*
 * Lists organization members in pages and, for the chosen member, opens the menu grid. Choosing a
 * member stores the member's domain in userParams, then opens MenuGridActivity directly if an API
 * key is set, or first asks for a download password. Paging works like the book listing:
 * loadMembers starts a MemberSelectionLoadThread under a progress dialog, fetchMembers fetches the
 * current page and merges it into members, and showMembers builds the adapter and footer once,
 * then refreshes them.
 */
package com.draletro.mobile.daisy.bookshare;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.draletro.mobile.daisy.LayoutIds;
import com.draletro.mobile.daisy.ViewIds;
import com.draletro.mobile.daisy.bookshare2.BookshareClient;
import com.draletro.mobile.daisy.bookshare2.Member;
import com.draletro.mobile.daisy.bookshare2.MemberList;
import com.draletro.mobile.daisy.error2.ServiceException;
import com.draletro.mobile.daisy.error2.RemoteException2;
import com.draletro.mobile.daisy.error2.XmlParseException;

import java.util.List;

public class MemberSelectionActivity extends ListActivity {

    UserParamParcel userParams;
    MemberList members;
    /**
     * One-based page number. A footer click raises it, and fetchMembers then replaces it with the
     * page the server reports.
     */
    int page;
    ArrayAdapter adapter;
    TextView pageLabel;
    ProgressDialog progressDialog;
    /**
     * Ensures the adapter and footer are built only on the first showMembers call.
     */
    boolean adapterReady = false;

    final Handler handler = new MemberSelectionStatusHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.list);

        userParams = getIntent().getExtras().getParcelable("user_params");
        page = 1;

        pageLabel = (TextView)findViewById(ViewIds.pageLabel);
        pageLabel.setText("");
        loadMembers();
    }

    private void loadMembers() {
        if(progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(MemberSelectionActivity.this, "", "Requesting Organization Members...",
                    true, true);
            MemberSelectionLoadThread memberLoader = new MemberSelectionLoadThread(this, handler);
            memberLoader.start();
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // See if the position is at the end of the list
        if(position == adapter.getCount()) {
            // Only load another page if there is one
            if(page < members.getNumPages()) {
                page++;
                loadMembers();
            }
        } else {
            Member member = (Member) members.getMembers().get(position);
            // The domain is set before either branch, so the menu grid and the password dialog
            // both see the chosen member's domain.
            userParams.setDomain(member.getDomain());            
        	// An API key counts as set only when it is non-null and non-empty.
        	if(userParams.getApiKey() != null && !userParams.getApiKey().equals("")) {
        		// API Key is already set, go on to menu grid
        		openMenuGrid();
        	} else {
        		// Display a dialog asking for the download password
	    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	    builder.setTitle("Download Password");
	    	    builder.setMessage("Please enter your download password:");
	    	    EditText input = new EditText(this);
	    	    builder.setView(input);
	    	    // The OK listener is given this activity and the input field that holds the typed
	    	    // password.
	    	    builder.setPositiveButton("Ok", new AddMemberClickListener(this, input));
	    	    builder.setNegativeButton("Cancel", new MemberSelectionCancelListener(this));
	    	    builder.show();
        	}
        }
    }
    
    /**
     * Passes userParams, now carrying the selected member's domain, on to the menu grid.
     */
    final void openMenuGrid() {
        Intent menuIntent = new Intent(MemberSelectionActivity.this, MenuGridActivity.class);
        Bundle extras = new Bundle();
        extras.putParcelable("user_params", userParams);
        menuIntent.putExtras(extras);
        startActivity(menuIntent);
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

    final void showMembers() {
        if (members != null) {
            if (!adapterReady) {
                // simple_list_item_1 shows each Member through its toString.
                adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, members.getMembers());
                // The footer row, just past the members, loads the next page.
                getListView().addFooterView(getLayoutInflater().inflate(LayoutIds.moreFooter, getListView(), false));
                setListAdapter(adapter);
                getListView().setTextFilterEnabled(false);
                adapterReady = true;
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // For example, this shows "Page 1 of 3".
            pageLabel.setText(String.format("Page %d of %d", page, members.getNumPages()));
        }
    }

    final void fetchMembers() throws ServiceException,
            RemoteException2, XmlParseException {
        // The current page is requested, and the response confirms it.
        MemberList pageMembers = new BookshareClient(userParams.getUsername(), userParams.getPassword())
                .fetchMembers(page);
        page = pageMembers.getPage();
        // The first response is kept whole, so its page count stays in use; later pages add only
        // their rows.
        if (members == null) {
            members = pageMembers;
        } else {
            // Appends, on the UI thread that reads it, into the first list, which the adapter is
            // built on.
            final List pageList = pageMembers.getMembers();
            runOnUiThread(new Runnable() {
                public void run() {
                    members.getMembers().addAll(pageList);
                }
            });
        }
    }
}
