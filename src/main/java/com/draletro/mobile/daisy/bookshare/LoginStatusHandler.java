/*
 * Handles the login status_code. On 0 it passes the UserParamParcel from the bundle to
 * onLoginSucceeded. On 2 it toasts a connection failure, and on 1 it toasts bad credentials and
 * animates the username and password fields.
 */
package com.draletro.mobile.daisy.bookshare;

import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.draletro.mobile.daisy.LayoutIds2;
import com.draletro.mobile.daisy.ViewIds;

final class LoginStatusHandler extends Handler
{
    final LoginActivity activity;

    LoginStatusHandler(LoginActivity loginActivity)
    {
        super();
        activity = loginActivity;
    }

    public final void handleMessage(Message message)
    {
        int i = message.getData().getInt("status_code");
        // Results that arrive after the progress dialog is gone are dropped, and the dialog is
        // left alone.
        if(!activity.progressDialog.isShowing())
            return;
        if(i == 0)
        {
            UserParamParcel userparamparcel = (UserParamParcel)message.getData().getParcelable("user_params");
            activity.onLoginSucceeded(userparamparcel);
        } else
        if(i == 2)
            Toast.makeText(activity.getApplicationContext(), "Failed to connect to Bookshare", 0).show();
        else
        if(i == 1)
        {
            Toast.makeText(activity.getApplicationContext(), "Username/Password Incorrect", 0).show();
            // One loaded animation is started on both fields.
            Animation animation = AnimationUtils.loadAnimation(activity.getApplicationContext(), LayoutIds2.layoutId);
            activity.findViewById(ViewIds.usernameField).startAnimation(animation);
            activity.findViewById(ViewIds.passwordField).startAnimation(animation);
        }
        // Reached for every code, including 3 or any other code that gets no toast.
        activity.progressDialog.dismiss();
    }
}
