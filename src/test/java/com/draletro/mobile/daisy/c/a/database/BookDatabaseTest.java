/*
 * Walks one DownloadItem through BookDatabase's download queue, first queued, then extracting,
 * then deleted. It also checks that deleteIncompleteBooks removes only the book whose counts were
 * never set.
 */
package com.draletro.mobile.daisy.c.a.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.draletro.mobile.daisy.download.DownloadItem;
import com.draletro.mobile.daisy.download.DownloadStatus;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BookDatabaseTest {

	@Test
	public void downloadQueueKeepsStatusAndClearsUnfinishedBooks() {
		BookDatabase db = new BookDatabase(RuntimeEnvironment.getApplication());
		// The category is two ids OR-ed together; fromTags must recover IS_PERIODICAL from the
		// stored value.
		DownloadItem item = new DownloadItem(BookSource.BOOKSHARE, BookCategory.HAS_TEXT.getId() | BookCategory.IS_PERIODICAL.getId(),
				"Title", "Author", "1234", new File("/tmp/a.zip"), new File("/tmp/a"));
		item.setBookshareParams("user", "secret", "zip-pw", "");
		item.setStatus(DownloadStatus.QUEUED);
		assertTrue(db.insertDownload(item));

		DownloadItem active = db.getActiveDownload();
		assertEquals(item.getUid(), active.getUid());
		assertEquals("secret", active.getApiSecret());
		assertTrue(BookCategory.fromTags(active.getCategoryId()).contains(BookCategory.IS_PERIODICAL));
		assertEquals(BookSource.BOOKSHARE, db.getDownloadBySource("1234", BookSource.BOOKSHARE).getSource());

		item.setStatus(DownloadStatus.EXTRACTING);
		db.updateDownloadStatus(item);
		// Once the status is EXTRACTING the item no longer counts as active, but
		// getProcessingDownload still returns it.
		assertNull(db.getActiveDownload());
		assertEquals(DownloadStatus.EXTRACTING, db.getProcessingDownload().getStatus());

		long unfinished = db.insertBook("id-1", "1234", DaisyFormat.DAISY3, BookSource.BOOKSHARE, 0, "/tmp/a/", "T", "A", 0);
		long finished = db.insertBook("id-2", "5678", DaisyFormat.DAISY3, BookSource.BOOKSHARE, 0, "/tmp/b/", "T", "A", 0);
		// Only the finished book gets counts, with 4 first, so deleteIncompleteBooks keeps id-2
		// and removes id-1.
		db.updateBookCounts(finished, 4, 0, 0);
		db.deleteIncompleteBooks();
		assertTrue(db.hasBook("id-2"));
		// unfinished != -1 shows that id-1 was really inserted, so its absence comes from the
		// delete.
		assertTrue(!db.hasBook("id-1") && unfinished != -1);

		db.deleteDownload(item.getUid());
		assertNull(db.getProcessingDownload());
		db.close();
	}
}
