/*
 * Shows plain strings as single-text rows, inflating each row once and reusing it through a
 * StringHolder stored as the view tag.
 */
package com.draletro.mobile.daisy.listadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.draletro.mobile.daisy.LayoutIds;

import java.util.List;

//TODO add a content description
public final class StringAdapter extends ArrayAdapter {
  private LayoutInflater inflater;

  public StringAdapter(Context context, int resource, int textViewResourceId, 
      List objects) {
    super(context, resource, textViewResourceId, objects);
  
    inflater = (LayoutInflater) context.getSystemService(
        Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    // Each list element must be a String; the cast fails otherwise.
    String item = (String) getItem(position);
    StringHolder holder = null;
  
    // A recycled row already holds its StringHolder, so only new rows are inflated.
    if (convertView == null) {
      convertView = inflater.inflate(LayoutIds.stringRow, null);
      holder = new StringHolder(this, convertView);
  
      convertView.setTag(holder);
    } else {
      holder = (StringHolder) convertView.getTag();
    }
  
    // The text is replaced on each bind, so reused rows show the current string.
    holder.getTitleView().setText(item);
  
    return convertView;
  }
}
