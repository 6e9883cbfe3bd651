/*
 * Dialog click handler that takes the text typed into an EditText, stores it as the API key in the
 * activity's user parameters, then opens the menu grid.
 */
package com.draletro.mobile.daisy.bookshare;

import android.content.DialogInterface;
import android.widget.EditText;

final class AddMemberClickListener
    implements android.content.DialogInterface.OnClickListener
{
	private final EditText editText;
    final MemberSelectionActivity activity;

    AddMemberClickListener(MemberSelectionActivity memberSelectionActivity, EditText e)
    {
        activity = memberSelectionActivity;
        editText = e;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
    	String apiKey = editText.getText().toString();
        // Empty input does nothing; the text is not trimmed, so spaces alone still count as a key.
        if(!apiKey.equals(""))
        {
            activity.userParams.setApiKey(apiKey);
            activity.openMenuGrid();
        }
    }
}
