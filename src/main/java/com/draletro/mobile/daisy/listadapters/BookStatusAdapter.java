/*
 * Shows BookSummary entries as rows of title and author, with an icon marking books that cannot be
 * downloaded. Rows are inflated once and reused with a BookStatusHolder stored as the view tag.
 */
package com.draletro.mobile.daisy.listadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.draletro.mobile.daisy.AppConstants;
import com.draletro.mobile.daisy.LayoutIds;
import com.draletro.mobile.daisy.bookshare2.BookSummary;

import java.util.List;

public final class BookStatusAdapter extends ArrayAdapter {
  private LayoutInflater inflater;

  public BookStatusAdapter(Context context, int resource, int textViewResourceId,
      List objects) {
    super(context, resource, textViewResourceId, objects);
  
    inflater = (LayoutInflater) context.getSystemService(
        Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    BookStatusHolder holder = null;
    BookSummary item = (BookSummary) this.getItem(position);
  
    // Only a new row is inflated and given a holder; a recycled row already carries its holder in
    // the tag.
    if (convertView == null) {
      convertView = inflater.inflate(LayoutIds.bookStatusRow, null);
      holder = new BookStatusHolder(this, convertView);
  
      convertView.setTag(holder);
    } else {
      holder = (BookStatusHolder) convertView.getTag();
    }
  
    holder.getTitleView().setText(item.getTitle());
    holder.getSubtitleView().setText(item.getAuthor());
  
    ImageView iconView = holder.getIconView();
    // The icon is set for unavailable books; available ones hide it with INVISIBLE, which keeps
    // its space so titles stay aligned.
    if (!item.isAvailableToDownload()) {
      iconView.setImageResource(AppConstants.unavailableIcon);
      iconView.setVisibility(View.VISIBLE);
    } else {
      iconView.setVisibility(View.INVISIBLE);
    }
  
    return convertView;
  }
}
