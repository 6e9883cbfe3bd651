/*
 * Background login that builds a Bookshare client from the typed username and password and fetches
 * the account status. On success it packs the credentials and account flags into a
 * UserParamParcel. The outcome goes to the handler as status_code: 0 with the parcel under
 * user_params, 1 for a service error, and 2 for a remote or XML parse failure.
 */
package com.draletro.mobile.daisy.bookshare;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.draletro.mobile.daisy.bookshare2.AccountStatus;
import com.draletro.mobile.daisy.bookshare2.BookshareClient;
import com.draletro.mobile.daisy.error2.RemoteException2;
import com.draletro.mobile.daisy.error2.ServiceException;
import com.draletro.mobile.daisy.error2.XmlParseException;

final class LoginThread extends Thread
{
    final LoginActivity activity;
    Handler handler;

    LoginThread(LoginActivity activity2, Handler handler2)
    {
        super();
        activity = activity2;
        handler = handler2;
    }

    public final void run()
    {
        Bundle bundle = new Bundle();
        Message message = handler.obtainMessage();
        BookshareClient bookshareClient = new BookshareClient(activity.usernameField.getText().toString(), activity.passwordField.getText().toString());
        // The page limit applies to this client instance.
        bookshareClient.setPageLimit(200);
        try
        {
            AccountStatus accountstatus = bookshareClient.fetchPreferences();
            UserParamParcel userparamparcel = new UserParamParcel();
            userparamparcel.setUsername(activity.usernameField.getText().toString());
            userparamparcel.setPassword(activity.passwordField.getText().toString());
            // The secure connection setting follows the premium flag, and auto login follows the
            // enabled flag.
            userparamparcel.setSecureConnection(accountstatus.isPremium());
            userparamparcel.setAutoLogin(accountstatus.isEnabled());
            // The API key source depends on the premium flag: premium accounts get the username
            // from the fetched status, and others get the typed password.
            if(accountstatus.isPremium())
                userparamparcel.setApiKey(accountstatus.getUsername());
            else
                userparamparcel.setApiKey(activity.passwordField.getText().toString());
            // The parcel is attached only on success; error messages carry just the code.
            bundle.putParcelable("user_params", userparamparcel);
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
        message.setData(bundle);
        handler.sendMessage(message);
    }
}
