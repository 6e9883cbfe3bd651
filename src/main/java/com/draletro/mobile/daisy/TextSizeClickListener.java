package com.draletro.mobile.daisy;

import android.content.Context;
import android.content.DialogInterface;

import com.draletro.mobile.daisy.listadapters.comparators.SortType;
import com.draletro.mobile.daisy.settings.TextSettingsActivity;

final class TextSizeClickListener implements DialogInterface.OnClickListener {
	final LibraryActivity libraryActivity;
	private final Context context;

	/**
	 * Creates a <code>TextSizeClickListener</code> with the given
	 * <code>Context</code>.
	 * 
	 * @param activity
	 *            the activity whose list is sorted
	 * @param ctx
	 *            the context used to store the sort type
	 */
	TextSizeClickListener(LibraryActivity activity, Context ctx) {
		libraryActivity = activity;
		context = ctx;
	}

	/**
	 * Applies and stores the chosen sort type and resets the list.
	 * 
	 * @param dialog
	 *            the dialog that was clicked
	 * @param which
	 *            the position of the chosen sort type
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which indexes sortTypeValues, so that array must follow the dialog's item order.
		SortType sortType = SortType.fromValue(libraryActivity.getResources().getIntArray(ArrayIds.sortTypeValues)[which]);
		libraryActivity.setSortType(sortType);
		// The sort type is applied and saved before the list is reloaded.
		TextSettingsActivity.saveSortType(context, sortType);
		libraryActivity.reloadBooks();
	}
}
