/*
 * Caches the title and date views of a detail row, finding each by id on first request and reusing
 * it afterwards.
 */
package com.draletro.mobile.daisy.listadapters;

import android.view.View;
import android.widget.TextView;

import com.draletro.mobile.daisy.ViewIds;

final class DetailHolder {
  final DetailAdapter adapter;
  private TextView titleView = null;
  private TextView subtitleView = null;
  private View rowView;

  public DetailHolder(DetailAdapter adapter, View rowView) {
    this.adapter = adapter;
    this.rowView = rowView;
  }

    public final TextView getTitleView() {
        if (titleView == null) {
            titleView = (TextView) rowView.findViewById(ViewIds.title);
        }
        return titleView;
    }

    /**
     * The subtitle here is the date view, which DetailAdapter fills with the formatted entry date.
     */
    public final TextView getSubtitleView() {
        if (subtitleView == null) {
            subtitleView = (TextView) rowView.findViewById(ViewIds.date);
        }
        return subtitleView;
    }
}
