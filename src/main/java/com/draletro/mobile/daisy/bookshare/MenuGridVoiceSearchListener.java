/*
 * Dialog list listener that starts a voice title/author search with the text of the chosen entry
 * in items.
 */
package com.draletro.mobile.daisy.bookshare;

import android.content.DialogInterface;

final class MenuGridVoiceSearchListener
    implements android.content.DialogInterface.OnClickListener
{
    private final CharSequence items[];
    final MenuGridActivity activity;

    MenuGridVoiceSearchListener(MenuGridActivity menuGridActivity, CharSequence acharsequence[])
    {
        activity = menuGridActivity;
        items = acharsequence;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        // i must be a valid index into items, as it is for a list-item click.
        activity.launchSearch(SearchType.Search_TitleAuthor_Voice, items[i].toString());
    }
}
