/*
 * Dialog click listener that ignores the click; onClick does nothing with the dialog, the button
 * index or the activity.
 */
package com.draletro.mobile.daisy.bookshare;

import android.content.DialogInterface;

final class MenuGridCancelListener
    implements android.content.DialogInterface.OnClickListener
{
    final MenuGridActivity activity;

    MenuGridCancelListener(MenuGridActivity menuGridActivity)
    {
        activity = menuGridActivity;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
    }
}
