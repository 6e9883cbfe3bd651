package com.draletro.mobile.daisy.listadapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draletro.mobile.daisy.ViewIds;

/**
 * Looks up each child view of one navigation row on first use and keeps it.
 */
final class NavigationViewHolder {
	final NavigationAdapter adapter;
	private View row;
	private TextView titleView;
	private TextView indexView;
	private LinearLayout badgeLayout;
	private LinearLayout indentLayout;

	/**
	 * Each holder belongs to exactly one row for its whole life, because the adapter stores it as
	 * that row's tag.
	 */
	public NavigationViewHolder(NavigationAdapter adapter, View row) {
		this.adapter = adapter;
		this.titleView = null;
		this.badgeLayout = null;
		this.indexView = null;
		this.indentLayout = null;
		this.row = row;
	}

	/**
	 * Get the title view
	 * 
	 * @return Title view
	 */
	public TextView getTitleView() {
		if (titleView == null) {
			titleView = (TextView) row.findViewById(ViewIds.ID_NAV_TITLE);
		}

		return (titleView);
	}

	/**
	 * Get the text view that displays the badge number
	 * 
	 * @return TextView that displays the badge label
	 */
	public TextView getIndexView() {
		if (indexView == null) {
			indexView = (TextView) row.findViewById(ViewIds.ID_NAV_INDEX);
		}

		return (indexView);
	}

	/**
	 * Get the badge layout
	 * 
	 * @return The badge view used to indicate an index.
	 */
	public LinearLayout getBadgeLayout() {
		if (badgeLayout == null) {
			badgeLayout = (LinearLayout) row.findViewById(ViewIds.ID_NAV_BADGE);
		}

		return (badgeLayout);
	}

	/**
	 * Get the indent layout
	 * 
	 * @return Empty space
	 */
	public LinearLayout getIndentLayout() {
		// The adapter rewrites this layout's width and tag on every bind, so the cached reference
		// must belong to this row only.
		if (indentLayout == null) {
			indentLayout = (LinearLayout) row.findViewById(ViewIds.ID_NAV_INDENT);
		}

		return (indentLayout);
	}
}
