/*
 * Lists three book sources, Bookshare, LibriVox and manual files, and opens the matching screen
 * when one is tapped: a login screen, a menu grid or a file explorer.
 */
package com.draletro.mobile.daisy;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.draletro.mobile.daisy.c.a.database.BookSource;
import com.draletro.mobile.daisy.bookshare.LoginActivity;
import com.draletro.mobile.daisy.librivox.MenuGridActivity;
import com.draletro.mobile.daisy.listadapters.SourceAdapter;

import java.util.ArrayList;
import java.util.List;

public class BookSourceListActivity extends ListActivity {

    private List sourceTypes;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.bookSourceList);

        // List order sets row order, and the click handler reads the source back by row position,
        // so rows and entries stay aligned.
        sourceTypes = new ArrayList(2);
        sourceTypes.add(BookSource.BOOKSHARE);
        sourceTypes.add(BookSource.LIBRIVOX);
        sourceTypes.add(BookSource.MANUAL);

        setListAdapter(new SourceAdapter(this, LayoutIds.bookSourceRow, ViewIds.rowText, sourceTypes));
    }

    @Override
    public void onListItemClick(final ListView lv, final View v, final int position, final long id) {

        final BookSource selected = (BookSource) sourceTypes.get(position);

        if (selected == BookSource.BOOKSHARE) {
            startActivity(new Intent(this, LoginActivity.class));
        } else if (selected == BookSource.LIBRIVOX) {
            startActivity(new Intent(this, MenuGridActivity.class));
        } else if (selected == BookSource.MANUAL) {
            startActivity(new Intent(this, FileExplorerActivity.class));
        }
    }
}
