/*
 * Maps status_code from the listing load to UI: 0 shows results, while 3, 2 and 1 show a short
 * toast, since a duration of 0 is Toast.LENGTH_SHORT.
 */
package com.draletro.mobile.daisy.bookshare;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class BookListingStatusHandler extends Handler
{
    final BookListingActivity activity;

    BookListingStatusHandler(BookListingActivity bookListingActivity)
    {
        super();
        activity = bookListingActivity;
    }

    public final void handleMessage(Message message)
    {
        int i = message.getData().getInt("status_code");
        // A message that arrives after the progress dialog was dismissed is ignored.
        if(activity.progressDialog.isShowing())
        {
            if(i == 0)
                activity.showResults();
            else
            if(i == 3)
                Toast.makeText(activity.getApplicationContext(), "No data returned from Bookshare.  The Bookshare service may be temporarily down.", 0).show();
            else
            if(i == 2)
                Toast.makeText(activity.getApplicationContext(), "Failed to connect to Bookshare", 0).show();
            else
            if(i == 1)
                Toast.makeText(activity.getApplicationContext(), "Username/Password Incorrect", 0).show();
            // Any code, known or not, ends with the dialog dismissed.
            activity.progressDialog.dismiss();
        }
    }
}
