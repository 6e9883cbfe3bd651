package com.draletro.mobile.daisy;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * File adapter showing human-readable labels as well as icons representing each
 * file in a file list.
 */
final class FileListAdapter extends ArrayAdapter {
	final FileExplorerActivity explorerActivity;

	/**
	 * Creates a <code>FileListAdapter</code> using the given context and
	 * <code>FileEntry</code> array.
	 * 
	 * @param activity
	 *            the activity using this adapter
	 * @param context
	 *            the context
	 * @param array
	 *            the <code>FileEntry</code> array
	 */
	FileListAdapter(FileExplorerActivity activity, Context context, FileEntry[] array) {
		super(context, android.R.layout.select_dialog_item, android.R.id.text1, array);
		explorerActivity = activity;
	}

	/**
	 * Displays a <code>FileEntry</code> element containing a label and icon.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The drawable and padding are set on every call because super.getView may return a
		// recycled view.
		View view = super.getView(position, convertView, parent);
		// Icons come from explorerActivity.entries, so that array must match the adapter's array
		// position by position.
		TextView textView = (TextView) view.findViewById(android.R.id.text1);

		// Put the image on the TextView
		textView.setCompoundDrawablesWithIntrinsicBounds(explorerActivity.entries[position].iconResId, 0, 0, 0);

		// Add margin between image and text (support various screen densities)
		int dp5 = (int) (5 * explorerActivity.getResources().getDisplayMetrics().density + 0.5f);
		// dp5 rounds 5dp to pixels. Density 1.5 gives 8, and density 2 gives 10.5, truncated to
		// 10.
		textView.setCompoundDrawablePadding(dp5);

		return view;
	}
}
