/*
 * Applies download progress and status messages to the library list. The map itemsById, keyed by
 * download uid, and the items list are changed together, and the book adapter is notified after
 * each change. Every message is ignored while bookStore is null.
 */
package com.draletro.mobile.daisy;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.draletro.mobile.daisy.c.a.database.BookRecord;
import com.draletro.mobile.daisy.exception.NoSuchPageException;
import com.draletro.mobile.daisy.download.DownloadItem;
import com.draletro.mobile.daisy.download.DownloadStatus;
import com.draletro.mobile.daisy.listadapters.ListItem;

import java.util.Collections;

final class LibraryMessageHandler extends Handler {
	final LibraryActivity libraryActivity;

	/**
	 * Creates a <code>LibraryMessageHandler</code>.
	 * 
	 * @param activity
	 *            the activity using this message handler
	 */
	LibraryMessageHandler(LibraryActivity activity) {
		libraryActivity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (libraryActivity.bookStore != null) {
			// Progress messages carry uid, downloaded_bytes and total_bytes; a message whose uid
			// is not in itemsById changes nothing.
			if (msg.getData().containsKey("downloaded_bytes")) {
				long uid = msg.getData().getLong("uid");
				long downloadedBytes = msg.getData().getLong("downloaded_bytes");
				long totalBytes = msg.getData().getLong("total_bytes");

				if (libraryActivity.itemsById.containsKey(uid)) {
					ListItem item = libraryActivity.itemsById.get(uid);
					item.getDownload().setProgress(downloadedBytes, totalBytes);
					libraryActivity.bookAdapter.notifyDataSetChanged();
				}
			}
			else if (msg.getData().containsKey("statusupdate")) {
				long uid = msg.getData().getLong("uid");
				DownloadStatus status = DownloadStatus.fromCode(msg.getData().getInt("statusupdate"));

				// A finished download's entry is swapped for a new entry built from the stored
				// book, which is found by bookuid, and the list is then re-sorted with the
				// activity's comparator.
				if (status == DownloadStatus.SUCCESS) {
					if (libraryActivity.itemsById.containsKey(uid)) {
						try {
							ListItem item = libraryActivity.itemsById.get(uid);
							libraryActivity.itemsById.remove(uid);
							libraryActivity.items.remove(item);
							long bookUid = msg.getData().getLong("bookuid");
							BookRecord bookRecord = libraryActivity.bookStore.getBookByUid(bookUid);
							ListItem newItem = new ListItem(bookRecord);
							libraryActivity.items.add(newItem);

							Collections.sort(libraryActivity.items, libraryActivity.comparator);
							libraryActivity.bookAdapter.notifyDataSetChanged();
						}
						catch (NoSuchPageException e) {
							// If the book is missing, the download entry has already been removed
							// from both collections, so only this toast is shown.
							Toast.makeText(libraryActivity.context, "Could not find book.", Toast.LENGTH_SHORT).show();
						}
					}
				}
				else if (status == DownloadStatus.DELETED) {
					if (libraryActivity.itemsById.containsKey(uid)) {
						ListItem item = libraryActivity.itemsById.get(uid);
						libraryActivity.itemsById.remove(uid);
						libraryActivity.items.remove(item);
						libraryActivity.bookAdapter.notifyDataSetChanged();
					}
				}
				else {
					// Any other status updates a known entry in place; an unknown uid is loaded
					// from bookStore and appended without sorting, or skipped if bookStore returns
					// null.
					if (libraryActivity.itemsById.containsKey(uid)) {
						ListItem item = libraryActivity.itemsById.get(uid);
						item.getDownload().setStatus(status);
						libraryActivity.bookAdapter.notifyDataSetChanged();
					}
					else {
						if (!libraryActivity.itemsById.containsKey(uid)) {
							DownloadItem download = libraryActivity.bookStore.getDownloadByUid(uid);
							if (download != null) {
								ListItem item = new ListItem(download);
								libraryActivity.items.add(item);
								libraryActivity.itemsById.put(uid, item);
								libraryActivity.bookAdapter.notifyDataSetChanged();
							}
						}
					}
				}
			}
		}
	}
}
