/*
 * Adapts ListItem rows, both books and downloads in progress, into rows with a title, subtitle,
 * icon, progress bar and a spoken description for TalkBack. The full list lives in items and the
 * shown subset in visibleItems. BookListFilter replaces visibleItems and then notifies the
 * adapter, and getCount, getItem and getView read only visibleItems. Rows are inflated once and
 * reused through a BookListHolder kept as the view tag.
 */
package com.draletro.mobile.daisy.listadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ProgressBar;

import com.draletro.mobile.daisy.LayoutIds;
import com.draletro.mobile.daisy.c.a.database.BookCategory;
import com.draletro.mobile.daisy.c.a.database.BookSource;
import com.draletro.mobile.daisy.download.DownloadStatus;

import java.util.ArrayList;

/**
 * Custom adapter to wrap the list of book, NLS books, and books being downloaded.
 */
public final class BookListAdapter extends ArrayAdapter implements Filterable {
  private LayoutInflater inflater;
  private BookListFilter filter;

  /**
   * Full, unfiltered list; the filter scans it, and returns it unchanged for an empty query.
   */
  ArrayList items;
  /**
   * Rows currently shown; starts as the same list object as items and is swapped by
   * BookListFilter.publishResults.
   */
  public ArrayList visibleItems;

  public BookListAdapter(Context context, int resource, int textViewResourceId, 
      ArrayList items) {
    super(context, resource, textViewResourceId, items);
  
    this.items = items;
    this.visibleItems = items;
  
    inflater = (LayoutInflater) context.getSystemService(
        Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public final int getCount() {
    // Counts only the filtered rows, so positions passed to getView index visibleItems, not items.
    return visibleItems.size();
  }

  @Override
  public final Object getItem(int position) {
    return getItemAt(position);
  }

  public final ListItem getItemAt(int position) {
    return (ListItem) visibleItems.get(position);
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    AccessibleLinearLayout view = null;
    ListItem item = null;
    BookListHolder holder = null;
    
	boolean isExtracting, isDownloading;
    
    // A new row gets a holder stored as its tag, and a recycled row reuses that holder, so the row
    // layout must be an AccessibleLinearLayout.
    if (convertView == null) {
		view = (AccessibleLinearLayout) inflater.inflate(LayoutIds.bookListRow, null);
		holder = new BookListHolder(this, view);
		view.setTag(holder);
	} else {
		view = (AccessibleLinearLayout) convertView;
		holder = (BookListHolder) view.getTag();
	}

    item = (ListItem) visibleItems.get(position);
    holder.getTitleView().setText(item.getTitle());
    holder.getSubtitleView().setText(item.getSubtitle());
    holder.getIconView().setImageResource(item.getIconRes());
    
    ProgressBar progressBar = holder.getProgressBar();
    
    // EXTRACTING and PROCESSING have no measurable progress, so they show a spinning bar;
    // DOWNLOADING passes getProgress, e.g. 40, straight to the bar; any other state hides it.
    isExtracting = item.isDownload()
    && (item.getDownload().getStatus() == DownloadStatus.EXTRACTING 
    || item.getDownload().getStatus() == DownloadStatus.PROCESSING);
		  
    isDownloading = item.isDownload()
	        && item.getDownload().getStatus() == DownloadStatus.DOWNLOADING;
    if (isExtracting) {
      progressBar.setIndeterminate(true);
      progressBar.setVisibility(View.VISIBLE);
    } else if (isDownloading) {
      progressBar.setIndeterminate(false);
      progressBar.setProgress(item.getProgress());
      progressBar.setVisibility(View.VISIBLE);
    } else {
      progressBar.setVisibility(View.GONE);
    }
    
    // Default spoken text is "Title. by, Subtitle", with a note on the book's kind appended below.
    StringBuilder description = new StringBuilder();

    description.append(item.getTitle());
    description.append(". by, ");
    description.append(item.getSubtitle());

    if (item.isDownload()) {  
      // Downloads discard the default text, e.g. "Download,Title Import status: DOWNLOADING.
      // Download is 40 percent complete."
      description = new StringBuilder();
      description.append("Download,");

      description.append(item.getTitle());
      description.append(" Import status: ");
      description.append(item.getDownload().getStatus().toString());

      if (item.getDownload().getStatus() == DownloadStatus.DOWNLOADING) {
    	  description.append(". Download is ");
    	  description.append(item.getProgress());
    	  description.append(" percent complete.");
      }

    } else {
      // The periodical tag is checked first, so a tagged book is described as a newspaper whatever
      // its source; a book with none of the listed sources gets no extra note.
      if (BookCategory.fromTags(item.getBookInfo().getTags()).contains(
          BookCategory.IS_PERIODICAL)) {
    	description.append(". This is a BookShare Newspaper. ");
      } else if (item.getBookInfo().getSource() == BookSource.MANUAL) {
        // For manual transfers, balanced text and audio wins over audio-heavy; otherwise the book
        // is described as text.
        if (item.getBookInfo().isCountsBalanced()) {
          description.append(". This book contains text and audio. ");
        } else if(item.getBookInfo().isAudioHeavy()) {
        	description.append(". This book contains audio. ");
        } else {
        	description.append(". This book contains text. ");
        }
      } else if (item.getBookInfo().getSource() == BookSource.BOOKSHARE) {
    	description.append(". This is a BookShare text book. ");
      } else if (item.getBookInfo().getSource() == BookSource.NLS) {
        description.append(". This is an NLS audio book. ");
      }
    }
    view.setDescription(description.toString());

    return view;
  }

  @Override
  public final Filter getFilter() {
    if (filter == null) {
      filter = new BookListFilter(this);
    }
    return filter;
  }
}
