/*
 * Caches the child views of one book list row so BookListAdapter does not search the row on every
 * redraw. Each getter looks up its view by id on its first call and returns the cached reference
 * afterwards. The row must contain views with the title, subtitle, icon and progress ids.
 */
package com.draletro.mobile.daisy.listadapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draletro.mobile.daisy.ViewIds;

final class BookListHolder {
  final BookListAdapter adapter;
  private TextView titleView = null;
  private TextView subtitleView = null;
  private ImageView iconView = null;
  private ProgressBar progressBar = null;
  private View rowView;

  public BookListHolder(BookListAdapter adapter, View rowView) {
    this.adapter = adapter;
    this.rowView = rowView;
  }


    /**
     * findViewById runs only while the field is still null; if the id is absent, the lookup gives
     * null and null is returned.
     */
    public final TextView getTitleView() {
        if (titleView == null) {
            titleView = (TextView) rowView.findViewById(ViewIds.title);
        }
        return titleView;
    }

    public final TextView getSubtitleView() {
        if (subtitleView == null) {
            subtitleView = (TextView) rowView.findViewById(ViewIds.subtitle);
        }
        return subtitleView;
    }

    public final ImageView getIconView() {
        if (iconView == null) {
            iconView = (ImageView) rowView.findViewById(ViewIds.icon);
        }
        return iconView;
    }

    public final ProgressBar getProgressBar() {
        if (progressBar == null) {
            progressBar = (ProgressBar) rowView.findViewById(ViewIds.progress);
        }
        return progressBar;
    }
}
