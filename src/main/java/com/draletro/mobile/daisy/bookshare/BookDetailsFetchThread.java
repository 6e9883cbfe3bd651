/*
 * Background thread that fetches details for the activity's book or periodical through a Bookshare
 * client and stores the result on the activity. It then reports the outcome to the handler as an
 * integer status_code in the message bundle: 0 success, 1 service error, 2 remote or XML parse
 * failure, 3 book not found.
 */
package com.draletro.mobile.daisy.bookshare;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.draletro.mobile.daisy.bookshare2.BookshareClient;
import com.draletro.mobile.daisy.error2.BookNotFoundException;
import com.draletro.mobile.daisy.error2.RemoteException2;
import com.draletro.mobile.daisy.error2.ServiceException;
import com.draletro.mobile.daisy.error2.XmlParseException;

final class BookDetailsFetchThread extends Thread
{
    final BookDetailsActivity activity;
    Handler handler;

    BookDetailsFetchThread(BookDetailsActivity bookDetailsActivity, Handler handler)
    {
        super();
        activity = bookDetailsActivity;
        this.handler = handler;
    }

    public final void run()
    {
        Bundle bundle = new Bundle();
        Message message = handler.obtainMessage();
        try
        {
            // A new client is built on each run from the stored username and password.
            BookshareClient bookshareClient = new BookshareClient(activity.userParams.getUsername(), activity.userParams.getPassword());
            // The book takes priority; when it is null, periodical must be set, since its id,
            // edition and revision are read.
            if(activity.book != null)
                activity.bookDetails = bookshareClient.getBookDetail(activity.book);
            else
                activity.periodicalDetails = bookshareClient.getPeriodicalEdition(activity.periodical.getId(), activity.periodical.getEdition(), activity.periodical.getRevision());
            bundle.putInt("status_code", 0);
        }
        catch(ServiceException serviceexception)
        {
            bundle.putInt("status_code", 1);
        }
        catch(RemoteException2 remoteexception)
        {
            bundle.putInt("status_code", 2);
        }
        catch(XmlParseException xmlparseexception)
        {
            bundle.putInt("status_code", 2);
        }
        catch(BookNotFoundException booknotfoundexception)
        {
            bundle.putInt("status_code", 3);
        }
        // Reached on success and after each caught exception, so every handled case sends exactly
        // one message.
        message.setData(bundle);
        handler.sendMessage(message);
    }
}
