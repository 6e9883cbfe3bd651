package com.draletro.mobile.daisy.listadapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draletro.mobile.daisy.LayoutIds;

import java.util.List;

/**
 * This list adapter lists navigation points, indenting each row by its level.
 * 
 */
public final class NavigationAdapter extends ArrayAdapter {
	private LayoutInflater inflater;

	/**
	 * Construct this adapter with the list of navigation points.
	 * 
	 * @param ctx
	 *            The context of the application.
	 * @param rid
	 *            The id of the resource used to build each row.
	 * @param npanid
	 *            The id of the text view within the row resource.
	 * @param cyfl
	 *            The list of navigation points containing the data.
	 */
	public NavigationAdapter(Context ctx, int rid, int npanid, List cyfl) {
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
		NavigationViewHolder vh;
		NavigationRow nav;

		// Get the item.
		nav = (NavigationRow) getItem(pos);

		if (cnv == null) {
			// Create and bind the row of the list.
			row = inflater.inflate(LayoutIds.LAYOUT_NAVIGATION_ROW, null);
			row.setTag(new NavigationViewHolder(this, row));
		} else {
			row = cnv;
		}

		// The view holder is created once for each row and pulled out of the
		// row for reuse.
		vh = (NavigationViewHolder) row.getTag();

		// Setup the row information.
		vh.getTitleView().setText(nav.title);

		// Set level indent.
		LinearLayout layout = vh.getIndentLayout();
		// Level 1 gets zero indent, and each deeper level adds 20dp. The width is cut to whole
		// pixels before multiplying: at a density of 1.33, 26.6 becomes 26, so level 3 is 52 px
		// wide.
		layout.setContentDescription("Level " + nav.getLevel() + ".");

		// Convert 20dp into pixels.
		float indentPixelsPerLevel = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 20, getContext().getResources()
						.getDisplayMetrics());

		// Indent by that width for each level below the first.
		layout.setLayoutParams(new LinearLayout.LayoutParams(
				(int) indentPixelsPerLevel * (nav.getLevel() - 1),
				LinearLayout.LayoutParams.FILL_PARENT));
		// The level is kept as the indent layout's tag so it can be read back from the view.
		layout.setTag(nav.getLevel());

		// Set description for accessibility
		TextView idx = vh.getIndexView();
		// desc becomes the spoken description of the whole row. The root of the row layout must be
		// an AccessibleLinearLayout for the cast below.
		String desc;
		// Only points with a positive index show the badge and number. Any other point is read as
		// a page, and its badge is hidden but keeps its space.
		if (nav.getIndex() > 0) {
			vh.getBadgeLayout().setVisibility(View.VISIBLE);
			idx.setText(String.valueOf(nav.getIndex()));
			desc = String
					.format("%s. Level %d, Index number %s. ", nav.title,
							nav.getLevel(), nav.getIndex());
			// The child count is announced only for indexed points.
			if (nav.getChildCount() > 0) {
				desc += "Contains " + nav.getChildCount()
						+ " deeper navigation points.";
			}
		} else {
			vh.getBadgeLayout().setVisibility(View.INVISIBLE);
			desc = String.format("Page %s.", nav.title);
		}
		((AccessibleLinearLayout)row).setDescription(desc);

		return (row);
	}
}
