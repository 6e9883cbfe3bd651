/*
 * Caches the title, author and status icon views of a book status row, looking each up by id on
 * first request and reusing it on later redraws of the recycled row.
 */
package com.draletro.mobile.daisy.listadapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draletro.mobile.daisy.ViewIds;

final class BookStatusHolder {
  final BookStatusAdapter adapter;
  private TextView titleView = null;
  private TextView subtitleView = null;
  private ImageView iconView = null;
  private View rowView;

  public BookStatusHolder(BookStatusAdapter adapter, View rowView) {
    this.adapter = adapter;
    this.rowView = rowView;
  }

    /**
     * The lookup happens once per row; later calls return the cached view even after the row is
     * rebound to another item.
     */
    public final TextView getTitleView() {
        if (titleView == null) {
            titleView = (TextView) rowView.findViewById(ViewIds.bookTitle);
        }
        return titleView;
    }

    public final TextView getSubtitleView() {
        if (subtitleView == null) {
            subtitleView = (TextView) rowView.findViewById(ViewIds.bookAuthor);
        }
        return subtitleView;
    }

    public final ImageView getIconView() {
        if (iconView == null) {
            iconView = (ImageView) rowView.findViewById(ViewIds.statusIcon);
        }
        return iconView;
    }
}
