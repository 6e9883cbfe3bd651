package com.draletro.mobile.daisy;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.draletro.mobile.daisy.c.a.database.BookDatabase;
import com.draletro.mobile.daisy.c.a.database.PageEntry;

/**
 * Saves the given page entry as a bookmark, with the note text stored as its title.
 */
final class BookmarkSaveListener implements DialogInterface.OnClickListener {
	final BookmarkActivity bookmarkActivity;

	/** The page entry corresponding to this bookmark. */
	private final PageEntry bookmark;

	/** An EditText for bookmark note. */
	private final EditText input;

	private final Context context;

	/**
	 * Creates a new <code>BookmarkSaveListener</code> with the given
	 * <code>PageEntry</code>, <code>EditText</code>, and <code>Context</code>.
	 * 
	 * @param pageEntry
	 *            the <code>PageEntry</code> to be bookmarked
	 * @param text
	 *            an EditText containing a note for the bookmark
	 * @param ctx
	 *            the context
	 */
	BookmarkSaveListener(BookmarkActivity activity, PageEntry pageEntry, EditText text, Context ctx) {
		bookmarkActivity = activity;
		bookmark = pageEntry;
		input = text;
		context = ctx;
	}

	/**
	 * Saves a bookmark.
	 * 
	 * @param dialog
	 *            the dialog to be dismissed
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The note replaces any existing title before the entry is saved.
		bookmark.setTitle(input.getText().toString());
		// A database is opened for each click and closed after the save. The adapter is refreshed
		// only afterwards.
		BookDatabase db = new BookDatabase(context);
		db.saveBookmark(bookmark);
		db.close();
		bookmarkActivity.adapter.notifyDataSetChanged();
	}
}
