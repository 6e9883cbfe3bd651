/*
 * Caches the title, author and icon views of an icon-text row, looking each up by id only on its
 * first request so IconTextAdapter's redraws skip the search.
 */
package com.draletro.mobile.daisy.listadapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draletro.mobile.daisy.ViewIds;

final class IconTextHolder {
  final IconTextAdapter adapter;
  private TextView titleView = null;
  private TextView subtitleView = null;
  private ImageView iconView = null;
  private View rowView;

  public IconTextHolder(IconTextAdapter adapter, View rowView) {
    this.adapter = adapter;
    this.rowView = rowView;
  }

    /**
     * Null means the view has not been looked up yet; once found, the same view is returned for
     * the life of the row.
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
}
