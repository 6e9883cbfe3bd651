/*
 * Caches the name and icon views of a source row, finding each by id the first time the adapter
 * asks for it.
 */
package com.draletro.mobile.daisy.listadapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draletro.mobile.daisy.ViewIds;

final class SourceHolder {
  final SourceAdapter adapter;
  private TextView nameView = null;
  private ImageView iconView = null;
  private View rowView;

  public SourceHolder(SourceAdapter adapter, View rowView) {
    this.adapter = adapter;
    this.rowView = rowView;
  }

    /**
     * The name is shown in the view with the shared title id.
     */
    public final TextView getNameView() {
        if (nameView == null) {
            nameView = (TextView) rowView.findViewById(ViewIds.title);
        }
        return nameView;
    }

    public final ImageView getIconView() {
        if (iconView == null) {
            iconView = (ImageView) rowView.findViewById(ViewIds.icon);
        }
        return iconView;
    }
}
