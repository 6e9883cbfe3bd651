/*
 * Background thread that has the member selection activity fetch its members and sends status_code
 * to the handler: 0 when members is set, 3 when it stays null, 1 for a service error, and 2 for an
 * XML parse or remote failure.
 */
package com.draletro.mobile.daisy.bookshare;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.draletro.mobile.daisy.error2.RemoteException2;
import com.draletro.mobile.daisy.error2.ServiceException;
import com.draletro.mobile.daisy.error2.XmlParseException;

final class MemberSelectionLoadThread extends Thread
{
    final MemberSelectionActivity activity;
    Handler handler;

    MemberSelectionLoadThread(MemberSelectionActivity memberSelectionActivity, Handler handler)
    {
        super();
        activity = memberSelectionActivity;
        this.handler = handler;
    }

    public final void run()
    {
        Bundle bundle = new Bundle();
        Message message = handler.obtainMessage();
        try
        {
            activity.fetchMembers();
            // fetchMembers reports through the activity's members field, which is checked right
            // after it returns.
            if(activity.members == null)
                bundle.putInt("status_code", 3);
            else
                bundle.putInt("status_code", 0);
        }
        catch(ServiceException serviceexception)
        {
            bundle.putInt("status_code", 1);
        }
        catch(XmlParseException xmlparseexception)
        {
            bundle.putInt("status_code", 2);
        }
        catch(RemoteException2 remoteexception)
        {
            bundle.putInt("status_code", 2);
        }
        // Every caught case falls through to send one message.
        message.setData(bundle);
        handler.sendMessage(message);
    }
}
