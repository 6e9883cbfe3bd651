package com.draletro.mobile.daisy.listadapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draletro.mobile.daisy.ViewIds;

/**
 * Looks up each child view of one row on first use and keeps it, so later calls on the same row
 * skip findViewById.
 */
final class SimpleItemViewHolder {
	final SimpleItemAdapter adapter;
	private View row;
	private TextView titleView;
	private TextView subtitleView;
	private ImageView iconView;

	public SimpleItemViewHolder(SimpleItemAdapter adapter, View row) {
		this.adapter = adapter;
		this.titleView = null;
		this.subtitleView = null;
		this.iconView = null;
		this.row = row;
	}

	/**
	 * Get the title view
	 * 
	 * @return Title view
	 */
	public TextView getTitleView() {
		// If the lookup returns null, it is retried on the next call.
		if (titleView == null) {
			titleView = (TextView) row.findViewById(ViewIds.ID_TITLE);
		}

		return (titleView);
	}

	/**
	 * Get the subtitle view
	 * 
	 * @return Subtitle view
	 */
	public TextView getSubtitleView() {
		if (subtitleView == null) {
			subtitleView = (TextView) row.findViewById(ViewIds.ID_SUBTITLE);
		}

		return (subtitleView);
	}

	/**
	 * Get the icon view
	 * 
	 * @return The icon view
	 */
	public ImageView getIconView() {
		if (iconView == null) {
			iconView = (ImageView) row.findViewById(ViewIds.ID_ICON);
		}

		return (iconView);
	}
}
