package com.draletro.mobile.daisy.listadapters;

import com.draletro.mobile.daisy.AppConstants;
import com.draletro.mobile.daisy.DateFormatUtil;
import com.draletro.mobile.daisy.c.a.database.BookCategory;
import com.draletro.mobile.daisy.c.a.database.BookRecord;
import com.draletro.mobile.daisy.c.a.database.BookSource;
import com.draletro.mobile.daisy.download.DownloadItem;
import com.draletro.mobile.daisy.download.DownloadStatus;

/**
 * A list item that wraps either a download or a book record for display in a
 * list.
 * 
 */
public final class ListItem {

	/**
	 * Each constructor sets only one of these two fields. isDownload tells which one is set, and
	 * every getter branches on it.
	 */
	private DownloadItem download = null;
	private BookRecord bookInfo = null;

	/**
	 * Constructor to wrap a BookRecord.
	 * 
	 * @param bookInfo
	 *            The underlying book record.
	 */
	public ListItem(BookRecord bookInfo) {
		this.bookInfo = bookInfo;
	}

	/**
	 * Constructor to wrap the DownloadItem.
	 * 
	 * @param download
	 *            The underlying download.
	 */
	public ListItem(DownloadItem download) {
		this.download = download;
	}

	public final boolean isDownload() {
		return (download != null);
	}

	public final String getTitle() {
		return (isDownload() ? download.getTitle() : bookInfo.getTitle());
	}

	public final String getSubtitle() {
		String st = "";

		if (isDownload()) {
			st = download.getStatus().toString();
			// A download in progress shows kilobytes done and total, both integer-divided by 1024.
			// For example, 5,120 of 10,240 bytes reads "(5 / 10) Kb".
			if (download.getStatus() == DownloadStatus.DOWNLOADING) {
				st += " (" + (getDownloadedBytes() / 1024) + " / "
						+ (getTotalBytes() / 1024) + ") Kb";
			}
		} else {
			if (BookCategory.fromTags(bookInfo.getTags()).contains(
					BookCategory.IS_PERIODICAL)) {
				// A periodical with a negative publish date gets an empty subtitle instead of a
				// formatted date.
				if (bookInfo.getPublishDate() < 0l) {
					st = "";
				} else {
					st = DateFormatUtil.formatMillis(bookInfo.getPublishDate());
				}
			} else {
				st = bookInfo.getAuthor();
			}
		}

		return (st);
	}

	/**
	 * Get the value used to sort by size. It is 1 for a download, otherwise
	 * the download date of the book.
	 * 
	 * @return The sort value.
	 */
	public final long getSize() {
		long size = 0;

		if (isDownload()) {
			// All downloads share the sort value 1, so they tie with each other.
			size = 1;
		} else {
			size = bookInfo.getDownloadDate();
		}

		return (size);
	}

	public final BookSource getState() {
		return (isDownload() ? download.getSource() : bookInfo.getSource());
	}

	/**
	 * Get the id of the icon drawable for display.
	 * 
	 * @return The drawable resource id of the icon.
	 */
	public final Integer getIconRes() {
		Integer iconRes;

		if (isDownload()) {
			iconRes = AppConstants.ICON_DOWNLOAD;
		} else {
			if (BookCategory.fromTags(bookInfo.getTags()).contains(
					BookCategory.IS_PERIODICAL)) {
				iconRes = AppConstants.ICON_PERIODICAL;
			} else {
				// For manual books, balanced counts take precedence over audio-heavy. Books from
				// other sources take the icon of their source.
				if (bookInfo.getSource() == BookSource.MANUAL) {
					if (bookInfo.isCountsBalanced())
						iconRes = AppConstants.ICON_MANUAL_DONE;
					else if (bookInfo.isAudioHeavy())
						iconRes = AppConstants.ICON_MANUAL_PENDING;
					else
						iconRes = AppConstants.ICON_MANUAL;
				} else {
					iconRes = bookInfo.getSource().getIconRes();
				}
			}
		}

		return (iconRes);
	}

	/**
	 * Get the percent complete on this download.
	 * 
	 * @return An integer giving a percent complete, 0 if not a download.
	 */
	public final int getProgress() {
		// The cast truncates toward zero. 512 of 1,024 bytes gives 50, and 1,023 of 1,024 gives
		// 99, not 100.
		return (isDownload() ? (int) (((double) getDownloadedBytes()
				/ (double) getTotalBytes() * 100.0)) : 0);
	}

	/**
	 * Get the downloaded bytes
	 * 
	 * @return the downloaded bytes
	 */
	private long getDownloadedBytes() {
		return (isDownload() ? download.getBytesDone() : 0);
	}

	/**
	 * Get the bytes we need to download
	 * 
	 * @return total bytes of the download or -1 if not a download
	 */
	private long getTotalBytes() {
		return (isDownload() ? download.getBytesTotal() : -1);
	}

	/**
	 * Get the list item download.
	 * 
	 * @return the DownloadItem
	 */
	public final DownloadItem getDownload() {
		return (download);
	}

	public final BookRecord getBookInfo() {
		return (bookInfo);
	}
}
