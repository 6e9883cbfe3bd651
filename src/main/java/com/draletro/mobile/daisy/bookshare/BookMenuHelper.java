/*
 * Static helpers that an activity calls from its options-menu callbacks to inflate the shared menu
 * and to handle its book-sources item.
 */
package com.draletro.mobile.daisy.bookshare;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.draletro.mobile.daisy.BookSourceListActivity;
import com.draletro.mobile.daisy.ResourceIds;
import com.draletro.mobile.daisy.ViewIds;

public abstract class BookMenuHelper
{

    public BookMenuHelper()
    {
    }

    public static boolean createOptionsMenu(Activity activity, Menu menu)
    {
        activity.getMenuInflater().inflate(ResourceIds.listItemId, menu);
        return true;
    }

    public static boolean handleOptionsItem(Activity activity, MenuItem menuitem)
    {
        // Returns false for any other item so the caller can handle it.
        if(menuitem.getItemId() == ViewIds.bookSourcesItem)
        {
            Intent intent = new Intent(activity.getApplicationContext(), BookSourceListActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses an existing book source list in the task and
            // finishes the activities above it, rather than stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
            return true;
        } else
        {
            return false;
        }
    }
}
