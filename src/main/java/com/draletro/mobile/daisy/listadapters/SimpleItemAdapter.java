package com.draletro.mobile.daisy.listadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.draletro.mobile.daisy.LayoutIds;
import com.draletro.mobile.daisy.api.archive.BookMetadata;

import java.util.List;

/**
 * This list adapter lists book metadata entries by title and creators.
 * 
 */
public final class SimpleItemAdapter extends ArrayAdapter {
	/**
	 * Obtained once from the context and used for every row that has to be inflated.
	 */
	private LayoutInflater inflater;

	/**
	 * Construct this adapter with the list of items.
	 * 
	 * @param ctx
	 *            The context of the application.
	 * @param rid
	 *            The id of the resource used to build each row.
	 * @param npanid
	 *            The id of the text view within the row resource.
	 * @param cyfl
	 *            The list of items containing the data.
	 */
	public SimpleItemAdapter(Context ctx, int rid, int npanid, List cyfl) {
		// Every item in cyfl must be a BookMetadata, because getView casts each one.
		super(ctx, rid, npanid, cyfl);
		inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Build the row view for the given position. A row view is inflated once
	 * with a view holder as its tag and reused afterwards.
	 * 
	 * @param pos
	 *            The position of the row in the array.
	 * @param cnv
	 *            The convert view containing the previous row.
	 * @param par
	 *            The parent view.
	 */
	@Override
	public final View getView(int pos, View cnv, ViewGroup par) {
		View row;
		SimpleItemViewHolder vh;
		BookMetadata bookMetadata;

		// Get the item.
		bookMetadata = (BookMetadata) getItem(pos);

		// A null convert view means there is no row to recycle, so a new one is inflated and
		// tagged with its holder. A recycled row already carries its holder.
		if (cnv == null) {
			// Create and bind the row of the list.
			row = inflater.inflate(LayoutIds.LAYOUT_SIMPLE_ITEM, null);
			row.setTag(new SimpleItemViewHolder(this, row));
		} else {
			row = cnv;
		}

		// The view holder is created once for each row and pulled out of the
		// row for reuse.
		vh = (SimpleItemViewHolder) row.getTag();

		// Setup the row information.
		vh.getTitleView().setText(bookMetadata.getTitle());
		vh.getSubtitleView().setText(bookMetadata.getCreators());
		// INVISIBLE keeps the icon's space in the layout, so these rows keep the same shape as
		// rows that show an icon.
		vh.getIconView().setVisibility(View.INVISIBLE);

		return (row);
	}
}
