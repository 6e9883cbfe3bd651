/*
 * Caches the title and mark icon views of a favorite row; each is found by id the first time it is
 * asked for.
 */
package com.draletro.mobile.daisy.listadapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draletro.mobile.daisy.ViewIds;

final class FavoriteHolder {
  final FavoriteAdapter adapter;
  private TextView titleView = null;
  private ImageView iconView = null;
  private View rowView;

  public FavoriteHolder(FavoriteAdapter adapter, View rowView) {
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
     * FavoriteAdapter casts this view's parent to LinearLayout to tag it, so the icon must sit
     * inside a LinearLayout.
     */
    public final ImageView getIconView() {
        if (iconView == null) {
            iconView = (ImageView) rowView.findViewById(ViewIds.markIcon);
        }
        return iconView;
    }
}
