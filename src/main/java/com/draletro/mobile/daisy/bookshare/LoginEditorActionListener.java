/*
 * Editor action listener that starts a login attempt on any editor action, without checking the
 * action id or the key event, and reports the event as handled.
 */
package com.draletro.mobile.daisy.bookshare;

import android.view.KeyEvent;
import android.widget.TextView;

final class LoginEditorActionListener
    implements android.widget.TextView.OnEditorActionListener
{
    final LoginActivity activity;

    LoginEditorActionListener(LoginActivity loginActivity)
    {
        activity = loginActivity;
    }

    public final boolean onEditorAction(TextView textview, int i, KeyEvent keyevent)
    {
        activity.attemptLogin();
        return true;
    }
}
