/*
 * Dialog button handler that reads the typed text from its field and starts a title/author search
 * on the menu activity.
 */
package com.draletro.mobile.daisy.librivox;

import android.content.DialogInterface;
import android.widget.EditText;

import com.draletro.mobile.daisy.bookshare.SearchType;

final class TitleAuthorSearchListener
    implements DialogInterface.OnClickListener {
  final MenuGridActivity activity;
  private final EditText searchText;

  TitleAuthorSearchListener(MenuGridActivity activity, EditText text) {
    this.activity = activity;
    this.searchText = text;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // Leading and trailing spaces are trimmed, so "  twain " searches for "twain".
    activity.startSearch(
        SearchType.Search_TitleAuthor, searchText
            .getText().toString().trim());
  }
}
