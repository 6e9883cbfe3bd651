/*
 * Filters BookListAdapter rows by a case-insensitive substring of the title or subtitle. Filter
 * runs performFiltering on a worker thread and publishResults on the UI thread.
 */
package com.draletro.mobile.daisy.listadapters;

import android.widget.Filter;

import java.util.ArrayList;

final class BookListFilter extends Filter {
  final BookListAdapter owner;

  BookListFilter(BookListAdapter owner) {
    this.owner = owner;
  }


@Override
  protected final void publishResults(
	      CharSequence constraint,
	      android.widget.Filter.FilterResults results) {
	    BookListAdapter owner = this.owner;
	    ArrayList filteredValues = (ArrayList) results.values;
	    // Swapping the list the adapter reads and then notifying it is what redraws the list with
	    // the matches.
	    owner.visibleItems = filteredValues;
	    owner.notifyDataSetChanged();
	  }

  @Override
  protected final FilterResults performFiltering(CharSequence constraint) {
    FilterResults resultsObject = new FilterResults();
    FilterResults results = resultsObject;

    ArrayList filtered = new ArrayList();
    // A null or empty query returns the full items list object itself, restoring every row.
    if (constraint == null 
        || constraint.toString().length() <= 0) {
      synchronized (owner.items) {
        results.values = owner.items;
        results.count = owner.items.size();
      }
    } else {
      // TODO need to add handling for books with no title
      for (int i = 0; i < owner.items.size(); i += 1) {
        ListItem book = (ListItem) owner.items.get(i);
        // Both sides are upper-cased, so "tw" matches the title "Twain"; the else-if adds a book
        // that matches both fields only once.
        if (book.getTitle().toUpperCase().contains(
            constraint.toString().toUpperCase())) {
          filtered.add(book);
        } else if (book.getSubtitle().toUpperCase().contains(
        		constraint.toString().toUpperCase())) {
        	filtered.add(book);
        }
      }
      results.values = filtered;
      results.count = filtered.size();
    }

    return results;
  }
}
