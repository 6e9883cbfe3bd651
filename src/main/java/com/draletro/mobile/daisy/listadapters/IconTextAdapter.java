/*
 * Shows IconTextItem entries as rows of title, author and an icon picked from a fixed table,
 * reusing rows through an IconTextHolder kept as the view tag.
 */
package com.draletro.mobile.daisy.listadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.draletro.mobile.daisy.AppConstants;
import com.draletro.mobile.daisy.LayoutIds;

import java.util.List;

// TODO add content description
public final class IconTextAdapter extends ArrayAdapter {
  private LayoutInflater inflater;
  /**
   * Four icons indexed 0 to 3; IconTextItem.iconIndex selects one, e.g. index 1 gives the
   * Bookshare icon.
   */
  private Integer[] icons = {
    AppConstants.listIconFirst, AppConstants.bookshareIcon,
    AppConstants.listIconThird, AppConstants.listIconFourth
  };

  public IconTextAdapter(Context context, int resource, int textViewResourceId,
      List objects) {
    super(context, resource, textViewResourceId, objects);
  
    inflater = (LayoutInflater) context.getSystemService(
        Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    IconTextHolder holder = null;
    IconTextItem item = (IconTextItem) this.getItem(position);
  
    if (convertView == null) {
      convertView = inflater.inflate(LayoutIds.iconTextRow, null);
      holder = new IconTextHolder(this, convertView);
  
      convertView.setTag(holder);
    } else {
      holder = (IconTextHolder) convertView.getTag();
    }
  
    // The item's fields are read directly, which the same package allows for protected members.
    holder.getTitleView().setText(item.title);
    holder.getSubtitleView().setText(item.author);
    // The index is used unchecked, so an iconIndex outside 0 to 3 throws
    // ArrayIndexOutOfBoundsException.
    holder.getIconView().setImageResource(icons[item.iconIndex]);
  
    return convertView;
  }
}
