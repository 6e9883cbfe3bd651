package com.draletro.mobile.daisy.settings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Adapter of the folder chooser showing a name and an icon for each entry.
 */
final class EntryAdapter extends ArrayAdapter {
	final FolderSelectPreference preference;

	/**
	 * Creates an <code>EntryAdapter</code>. The preference builds it once and later loads replace
	 * its entries array, so rows are always read from the preference's current array; the array
	 * given here is only the first one.
	 * 
	 * @param pref
	 *            the preference using this adapter
	 * @param context
	 *            the context
	 * @param array
	 *            the entries of the first load, possibly null
	 */
	EntryAdapter(FolderSelectPreference pref, Context context, FileEntry[] array) {
		super(context, android.R.layout.select_dialog_item, android.R.id.text1);
		preference = pref;
	}

	@Override
	public int getCount() {
		return preference.entries == null ? 0 : preference.entries.length;
	}

	@Override
	public Object getItem(int position) {
		return preference.entries[position];
	}

	/**
	 * Displays a <code>FileEntry</code> element containing a name and icon.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		TextView textView = (TextView) view.findViewById(android.R.id.text1);

		// Put the image on the TextView
		textView.setCompoundDrawablesWithIntrinsicBounds(preference.entries[position].iconRes, 0, 0, 0);

		// Add margin between image and text (support various screen densities)
		int dp5 = (int) (5 * getContext().getResources().getDisplayMetrics().density + 0.5f);
		textView.setCompoundDrawablePadding(dp5);

		return view;
	}
}
