/*
 * Background thread that has the category activity download periodicals and sends status_code to
 * the handler: 0 when periodicalPage is set, 3 when it stays null, 1 for a service error, and 2
 * for a remote or XML parse failure.
 */
package com.draletro.mobile.daisy.bookshare;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.draletro.mobile.daisy.error2.RemoteException2;
import com.draletro.mobile.daisy.error2.ServiceException;
import com.draletro.mobile.daisy.error2.XmlParseException;

final class PeriodicalCategoryLoadThread extends Thread
{
    final PeriodicalCategoryActivity activity;
    Handler handler;

    PeriodicalCategoryLoadThread(PeriodicalCategoryActivity periodicalCategoryActivity, Handler handler)
    {
        super();
        activity = periodicalCategoryActivity;
        this.handler = handler;
    }

    public final void run()
    {
        Bundle bundle = new Bundle();
        Message message = handler.obtainMessage();
        try
        {
            activity.downloadPeriodicals();
            // downloadPeriodicals returns its result through the activity's periodicalPage field,
            // which is read right after the call.
            if(activity.periodicalPage == null)
                bundle.putInt("status_code", 3);
            else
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
        // Each handled case, success or caught error, sends one message per run.
        message.setData(bundle);
        handler.sendMessage(message);
    }
}
