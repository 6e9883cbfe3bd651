/*
 * Shows BookEntry favorites as rows of title and a marked or unmarked icon, reusing rows through a
 * FavoriteHolder kept as the row tag. The title and the icon each sit in their own LinearLayout
 * container, and both containers are also tagged with the current entry on every bind.
 */
package com.draletro.mobile.daisy.listadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draletro.mobile.daisy.AppConstants;
import com.draletro.mobile.daisy.LayoutIds;
import com.draletro.mobile.daisy.bookshare2.BookEntry;

import java.util.List;

public final class FavoriteAdapter extends ArrayAdapter {
  private LayoutInflater inflater;

  public FavoriteAdapter(Context context, int resource, int textViewResourceId,
      List objects) {
    super(context, resource, textViewResourceId, objects);
  
    inflater = (LayoutInflater) context.getSystemService(
        Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    FavoriteHolder holder = null;
    BookEntry item = (BookEntry) this.getItem(position);
  
    if (convertView == null) {
      convertView = inflater.inflate(LayoutIds.favoriteRow, null);
      holder = new FavoriteHolder(this, convertView);
  
      convertView.setTag(holder);
    } else {
      holder = (FavoriteHolder) convertView.getTag();
    }
    TextView titleView = holder.getTitleView();
    titleView.setText(item.getTitle());
  
    // The parents need the data too because of the way the row is split
    // up.
    ((LinearLayout) titleView.getParent()).setTag(item);
  
    ImageView iconView = holder.getIconView();
  
    ((LinearLayout) iconView.getParent()).setTag(item);
    // The marked state picks the icon, so a change to isMarked shows only after the list is
    // redrawn.
    if (item.isMarked()) {
      iconView.setImageResource(AppConstants.markedIcon);
    } else {
      iconView.setImageResource(AppConstants.unmarkedIcon);
    }
  
    return convertView;
  }
}
