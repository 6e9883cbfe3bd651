/*
 * Shows a fixed list of three book sources, each with a description, with text filtering off. Only
 * the second row opens another screen, the login screen; every click also shows a toast with the
 * 1-based row number.
 */
package com.draletro.mobile.daisy;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.draletro.mobile.daisy.bookshare.LoginActivity;
import com.draletro.mobile.daisy.listadapters.IconTextAdapter;
import com.draletro.mobile.daisy.listadapters.IconTextItem;

import java.util.Vector;

public class BookSearchActivity extends ListActivity {

    /**
     * Parallel to SOURCE_DESCRIPTIONS: the loop indexes both by the names' length, so the arrays
     * must match in length.
     */
    static final String[] SOURCE_NAMES = new String[] { "National Library Service (NLS)", "Benetech Bookshare", "OpenLibrary.org" };
    static final String[] SOURCE_DESCRIPTIONS = new String[] { "Human narrated digital talking books",
            "Vocalized digital talking books", "Vocalized digital talking books from the public domain" };

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.bookSearch);

        items = new Vector<IconTextItem>();

        for (int i = 0; i < SOURCE_NAMES.length; ++i) {
            // After the loop selectedItem holds the last row built.
            selectedItem = (new IconTextItem(i, SOURCE_NAMES[i], SOURCE_DESCRIPTIONS[i]));
            items.add(selectedItem);
        }

        setListAdapter(new IconTextAdapter(this, LayoutIds.bookSearch, ViewIds.rowText, items));
        final ListView listView = getListView();
        listView.setTextFilterEnabled(false);

    }

    @Override
    public void onListItemClick(final ListView lv, final View v, final int position, final long id) {

        // Row 1 is the second entry in SOURCE_NAMES.
        if (position == 1) {
            startActivity(new Intent(this, LoginActivity.class));
        }
        Toast.makeText(getApplicationContext(),

        "You have selected " + (position + 1) + "th item",

        Toast.LENGTH_SHORT).show();
    }

    private Vector items;

    IconTextItem selectedItem;
}
