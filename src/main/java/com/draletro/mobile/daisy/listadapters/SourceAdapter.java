/*
 * Shows BookSource values as rows naming the source with a matching icon, reusing rows through a
 * SourceHolder kept as the view tag. The handled sources are Bookshare, LibriVox and manual
 * transfer, and both the name and the icon are picked by comparing the enum value.
 */
package com.draletro.mobile.daisy.listadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draletro.mobile.daisy.AppConstants;
import com.draletro.mobile.daisy.LayoutIds;
import com.draletro.mobile.daisy.c.a.database.BookSource;

import java.util.List;

//TODO add content description
public final class SourceAdapter extends ArrayAdapter {
  private LayoutInflater inflater;

  public SourceAdapter(Context context, int resource, int textViewResourceId, 
      List objects) {
    super(context, resource, textViewResourceId, objects);
    inflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    // getItem returns the constructor list entry at this position, and each entry must be a
    // BookSource; as enum constants, they compare exactly with == below.
    BookSource source = (BookSource) this.getItem(position);
    SourceHolder holder = null;
  
    if (convertView == null) {
      convertView = inflater.inflate(LayoutIds.sourceRow, null);
  
      holder = new SourceHolder(this, convertView);
  
      convertView.setTag(holder);
    } else {
      holder = (SourceHolder) convertView.getTag();
    }
  
    TextView nameView = holder.getNameView();
    // Display names are fixed strings here, e.g. MANUAL shows "Transfer From Computer".
    if (source == BookSource.BOOKSHARE) {
      nameView.setText("Benetech Bookshare");
    } else if (source == BookSource.LIBRIVOX) {
      nameView.setText("LibriVox");
    } else if (source == BookSource.MANUAL) {
      nameView.setText("Transfer From Computer");
    }
  
    ImageView iv = holder.getIconView();
    // The icon follows the same three-way choice, e.g. LIBRIVOX sets the LibriVox icon.
    if (source == BookSource.BOOKSHARE) {
      iv.setImageResource(AppConstants.bookshareIcon);
    } else if (source == BookSource.LIBRIVOX) {
      iv.setImageResource(AppConstants.librivoxIcon);
    } else if (source == BookSource.MANUAL) {
      iv.setImageResource(AppConstants.manualTransferIcon);
    }
  
    return convertView;
  }
}
