/*
 * Shows BookEntry items as rows of title and a formatted date, reusing rows through a DetailHolder
 * stored as the view tag.
 */
package com.draletro.mobile.daisy.listadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.draletro.mobile.daisy.DateFormatUtil;
import com.draletro.mobile.daisy.LayoutIds;
import com.draletro.mobile.daisy.bookshare2.BookEntry;

import java.util.List;

public final class DetailAdapter extends ArrayAdapter {
  private LayoutInflater inflater;

  public DetailAdapter(Context context, int resource, int textViewResourceId, 
      List objects) {
    super(context, resource, textViewResourceId, objects);
  
    inflater = (LayoutInflater) context.getSystemService(
        Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    // getItem reads the backing list passed to the constructor, whose elements must all be
    // BookEntry or this cast throws.
    BookEntry adv = (BookEntry) this.getItem(position);
    DetailHolder holder = null;
  
    if (convertView == null) {
      convertView = inflater.inflate(LayoutIds.detailRow, null);
      holder = new DetailHolder(this, convertView);
  
      convertView.setTag(holder);
    } else {
      holder = (DetailHolder) convertView.getTag();
    }
  
    holder.getTitleView().setText(adv.getTitle());
    // Year, month and day are passed separately, and DateFormatUtil builds the text shown in the
    // subtitle view.
    holder.getSubtitleView().setText(DateFormatUtil.formatDate(adv.getYear(), 
        adv.getMonth(), adv.getDay()));
  
    return convertView;
  }
}
