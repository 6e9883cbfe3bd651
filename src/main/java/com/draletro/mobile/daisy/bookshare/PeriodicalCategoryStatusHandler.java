/*
 * Turns the periodical category load status_code into UI: 0 builds the view, while 3, 2 and 1 show
 * a short toast for no data, connection failure and bad credentials.
 */
package com.draletro.mobile.daisy.bookshare;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class PeriodicalCategoryStatusHandler extends Handler
{
    final PeriodicalCategoryActivity activity;

    PeriodicalCategoryStatusHandler(PeriodicalCategoryActivity periodicalCategoryActivity)
    {
        super();
        activity = periodicalCategoryActivity;
    }

    public final void handleMessage(Message message)
    {
        int i = message.getData().getInt("status_code");
        // A result that arrives after the progress dialog has been dismissed is ignored entirely,
        // including the view build.
        if(activity.progressDialog.isShowing())
        {
            if(i == 0)
                activity.buildView();
            else
            if(i == 3)
                Toast.makeText(activity.getApplicationContext(), "No data returned from Bookshare.  The Bookshare service may be temporarily down.", Toast.LENGTH_SHORT).show();
            else
            if(i == 2)
                Toast.makeText(activity.getApplicationContext(), "Failed to connect to Bookshare", Toast.LENGTH_SHORT).show();
            else
            if(i == 1)
                Toast.makeText(activity.getApplicationContext(), "Username/Password Incorrect", Toast.LENGTH_SHORT).show();
            // Dismissed after any code, so an unknown code just closes the dialog.
            activity.progressDialog.dismiss();
        }
    }
}
