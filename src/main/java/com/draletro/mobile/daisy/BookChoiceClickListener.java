package com.draletro.mobile.daisy;

import android.content.Context;
import android.content.DialogInterface;

import com.draletro.mobile.daisy.c.a.database.BookRecord;

final class BookChoiceClickListener implements DialogInterface.OnClickListener {
	final LibraryActivity libraryActivity;
	private final Context context;
	private final BookRecord bookInfo;

	/**
	 * Creates a <code>BookChoiceClickListener</code> with the given
	 * <code>BookRecord</code> and <code>Context</code>.
	 * 
	 * @param activity
	 *            the activity using this book choice listener
	 * @param ctx
	 *            the context used to open the reader activity
	 * @param info
	 *            the record of the book to open
	 */
	BookChoiceClickListener(LibraryActivity activity, Context ctx, BookRecord info) {
		libraryActivity = activity;
		context = ctx;
		bookInfo = info;
	}

	/**
	 * Opens the book in an <code>AudioPlayerActivity</code> (first choice) or
	 * a <code>TextReaderActivity</code> (second choice).
	 * 
	 * @param dialog
	 *            the dialog to be dismissed
	 * @param which
	 *            which was selected
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Position 0 opens the audio player and 1 the text reader, both by the book's text id. Any
		// other position does nothing.
		if (which == 0) {
			libraryActivity.openBook(context, bookInfo.getTextId(), AudioPlayerActivity.class);
		}
		else if (which == 1) {
			libraryActivity.openBook(context, bookInfo.getTextId(), TextReaderActivity.class);
		}
	}
}
