/*
 * Dialog click listener that reads the search text from an EditText and starts a title/author
 * search on the menu grid activity.
 */
package com.draletro.mobile.daisy.bookshare;

import android.content.DialogInterface;
import android.widget.EditText;

final class MenuGridTitleSearchListener
    implements android.content.DialogInterface.OnClickListener
{
	private final EditText editText;
    final MenuGridActivity activity;

    MenuGridTitleSearchListener(MenuGridActivity activity, EditText editText)
    {
        this.activity = activity;
        this.editText = editText;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
    	// The text is trimmed first, and an empty result is still passed to launchSearch.
    	String searchString = editText.getText().toString().trim();
        activity.launchSearch(SearchType.Search_TitleAuthor, searchString);
    }
}
