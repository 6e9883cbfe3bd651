/*
 * Dialog click listener whose onClick takes no action, so a click has no effect beyond what the
 * dialog itself does.
 */
package com.draletro.mobile.daisy.bookshare;

import android.content.DialogInterface;

final class MemberSelectionCancelListener
    implements android.content.DialogInterface.OnClickListener
{
    final MemberSelectionActivity activity;

    MemberSelectionCancelListener(MemberSelectionActivity memberSelectionActivity)
    {
        activity = memberSelectionActivity;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
    }
}
