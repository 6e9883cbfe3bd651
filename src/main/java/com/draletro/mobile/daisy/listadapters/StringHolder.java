/*
 * Caches the title view of a string row so StringAdapter does not search the row on each redraw.
 */
package com.draletro.mobile.daisy.listadapters;

import android.view.View;
import android.widget.TextView;

import com.draletro.mobile.daisy.ViewIds;

final class StringHolder {
  final StringAdapter adapter;
  private TextView titleView = null;
  private View rowView;

  public StringHolder(StringAdapter adapter, View rowView) {
    this.adapter = adapter;
    this.rowView = rowView;
  }

    /**
     * Looked up by id once; later calls return the cached view.
     */
    public final TextView getTitleView() {
        if (titleView == null) {
            titleView = (TextView) rowView.findViewById(ViewIds.title);
        }
        return titleView;
    }
}
