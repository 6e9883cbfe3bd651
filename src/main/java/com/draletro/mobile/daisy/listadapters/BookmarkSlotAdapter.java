/*
 * Shows PageEntry bookmark slots as rows of slot number, note and a full or empty icon, and gives
 * each row a spoken description for TalkBack. Rows are AccessibleLinearLayout views reused through
 * a BookmarkSlotHolder kept as the tag.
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
import com.draletro.mobile.daisy.c.a.database.PageEntry;

import java.util.List;

public final class BookmarkSlotAdapter extends ArrayAdapter {
  private LayoutInflater inflater;

  public BookmarkSlotAdapter(Context context, int resource, 
      int textViewResourceId, List objects) {
    super(context, resource, textViewResourceId, objects);
    inflater = (LayoutInflater) context.getSystemService(
        Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    AccessibleLinearLayout view;
    PageEntry item = (PageEntry) this.getItem(position);
    BookmarkSlotHolder holder = null;

    if (convertView == null) {
      view = (AccessibleLinearLayout) 
          inflater.inflate(LayoutIds.bookmarkSlotRow, null);

      holder = new BookmarkSlotHolder(this, view);
      view.setTag(holder);
    } else {
      view = (AccessibleLinearLayout) convertView;
      holder = (BookmarkSlotHolder) view.getTag();
    }
    // The int index is turned into a String, since TextView.setText(int) would treat it as a
    // resource id.
    holder.getTitleView().setText(
        String.valueOf(item.getIndex()));
    holder.getSubtitleView().setText(item.getTitle());

    ImageView iconView = holder.getIconView();
    StringBuilder description = new StringBuilder();
    description.append("Slot ");
    description.append(item.getIndex());
    description.append(". ");

    // A slot with a smil stack counts as full, e.g. "Slot 3. Bookmark slot is full. Note, Chapter
    // 2"; otherwise it reads as empty.
    if (item.hasSmilStack()) {
      iconView.setImageResource(AppConstants.bookmarkFullIcon);
      description.append("Bookmark slot is full.");
      description.append(" Note, ");
      description.append(item.getTitle());
    } else {
      iconView.setImageResource(AppConstants.bookmarkEmptyIcon);
      description.append("Bookmark slot is empty..");
    }

    // Replaces the text from the row's previous binding, so a recycled row never speaks an old
    // slot.
    view.setDescription(description.toString());

    return view;
  }
}
