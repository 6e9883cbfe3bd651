/*
 * Caches the slot number, note and icon views of a bookmark slot row; each getter finds its view
 * by id on first use and returns the same reference on every later call.
 */
package com.draletro.mobile.daisy.listadapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draletro.mobile.daisy.ViewIds;

final class BookmarkSlotHolder {
  final BookmarkSlotAdapter adapter;
  private TextView titleView = null;
  private TextView subtitleView = null;
  private ImageView iconView = null;
  private View rowView;

  public BookmarkSlotHolder(BookmarkSlotAdapter adapter, View rowView) {
    this.adapter = adapter;
    this.rowView = rowView;
  }

    /**
     * The slot number goes in this view, so BookmarkSlotAdapter sets its text from the entry index
     * rather than a title.
     */
    public final TextView getTitleView() {
        if (titleView == null) {
            titleView = (TextView) rowView.findViewById(ViewIds.slotNumber);
        }
        return titleView;
    }

    public final TextView getSubtitleView() {
        if (subtitleView == null) {
            subtitleView = (TextView) rowView.findViewById(ViewIds.slotNote);
        }
        return subtitleView;
    }

    public final ImageView getIconView() {
        if (iconView == null) {
            iconView = (ImageView) rowView.findViewById(ViewIds.slotIcon);
        }
        return iconView;
    }
}
