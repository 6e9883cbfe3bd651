/*
 * Dialog list handler that turns the tapped choice into a voice title/author search on the menu
 * activity.
 */
package com.draletro.mobile.daisy.librivox;

import android.content.DialogInterface;

import com.draletro.mobile.daisy.bookshare.SearchType;

final class SearchChoiceListener
    implements DialogInterface.OnClickListener {
  final MenuGridActivity activity;
  private final CharSequence[] choices;

  SearchChoiceListener(MenuGridActivity activity, CharSequence[] choices) {
    this.activity = activity;
    this.choices = choices;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // which is the tapped row's index into choices, so the array must match the list the dialog
    // shows.
    activity.startSearch(
        SearchType.Search_TitleAuthor_Voice, 
        choices[which].toString());
  }
}
