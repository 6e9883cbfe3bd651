/*
 * Wraps one SQLite handle and keeps the app's stored state through it: book records, downloads
 * with their encrypted credentials, per-source login credentials, bookmarks, purchases and
 * favorite periodicals. Each method compiles its own statement or cursor, binds values by
 * position, runs it and closes it before returning, so no statement outlives a call. Books are
 * looked up by their text id and then addressed by their row uid, which is also the key that ties
 * bookmarks to a book. The constructor opens the database; after close, openDatabase must run
 * again before further calls.
 */
package com.draletro.mobile.daisy.c.a.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.draletro.mobile.daisy.bookshare.BookshareCrypto;
import com.draletro.mobile.daisy.book.reader.PagePosition;
import com.draletro.mobile.daisy.exception.NoSuchElementException;
import com.draletro.mobile.daisy.exception.NoSuchPageException;
import com.draletro.mobile.daisy.download.DownloadItem;
import com.draletro.mobile.daisy.download.DownloadStatus;
import com.draletro.mobile.daisy.bookshare2.BookEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class BookDatabase {
   /**
    * Handle taken from the helper in openDatabase; every query and statement in the class goes
    * through it.
    */
   private SQLiteDatabase database;
   /**
    * Null means closed; openDatabase uses it to decide whether a new helper and handle are needed.
    */
   private DatabaseHelper helper;
   private Context context;

   public BookDatabase(Context context) {
      this.context = context;
      this.openDatabase();
   }

   /**
    * Does nothing while a helper is set. After close has nulled the helper, it builds a new helper
    * and replaces the database handle, which makes the object usable again.
    */
   public final void openDatabase() {
      if (null == this.helper) {
         this.helper = new DatabaseHelper(this.context);
         this.database = this.helper.getWritableDatabase();
      }

   }

   /**
    * Closes the helper and clears it; call openDatabase before using this object again.
    */
   public final void close() {
      this.helper.close();
      this.helper = null;
   }

   /**
    * Inserts a new, not yet processed book row and returns its uid, or -1 when a book with the
    * same text id already exists or executeInsert fails. processing_complete is written as 0, so
    * the row is left out of getCompletedBooks and removed by deleteIncompleteBooks until
    * updateBookCounts marks it done.
    */
   public final long insertBook(String textId, String contentDownloadId, DaisyFormat type, BookSource source, int tags, String rootPath, String title, String author, long publishDate) {
      long uid = -1L;
      SQLiteStatement insertBook = this.database.compileStatement("INSERT INTO Books (book_text_id, content_download_id, book_type, book_source, book_tags, root_path, info_title, info_author, info_publish_date, info_downloaddate, processing_complete ) VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )");
      // Duplicate check by text id; a null or empty text id is never found, so it always passes.
      if (this.findBookUid(textId) == -1L) {
         // A null text id becomes the current time in milliseconds as a decimal string; an empty
         // text id is stored as it is.
         if (textId == null) {
            textId = String.valueOf(System.currentTimeMillis());
         }

         insertBook.bindString(1, textId);
         insertBook.bindString(2, contentDownloadId);
         insertBook.bindLong(3, type.getCode());
         insertBook.bindLong(4, source.getCode());
         insertBook.bindLong(5, tags);
         insertBook.bindString(6, rootPath);
         insertBook.bindString(7, title);
         insertBook.bindString(8, author);
         insertBook.bindLong(9, publishDate);
         // The download date is the insertion time in milliseconds since the epoch.
         insertBook.bindLong(10, System.currentTimeMillis());
         insertBook.bindLong(11, 0L);
         uid = insertBook.executeInsert();
      }
      insertBook.close();

      return uid;
   }

   /**
    * Marks the book with this uid as processed (processing_complete = 1) and stores its text,
    * audio and image counts in one update; BookRecord later reads these counts in isCountsBalanced
    * and the heavy checks. An unknown uid updates no row.
    */
   public final void updateBookCounts(long relevantUid, long textCount, long audioCount, long imageCount) {
      SQLiteStatement markComplete = this.database.compileStatement("UPDATE Books SET processing_complete=?, info_count_text=?, info_count_audio=?, info_count_image=? WHERE uid=? ");
      markComplete.bindLong(1, 1L);
      markComplete.bindLong(2, textCount);
      markComplete.bindLong(3, audioCount);
      markComplete.bindLong(4, imageCount);
      markComplete.bindLong(5, relevantUid);
      markComplete.execute();
      markComplete.close();
   }

   public final boolean hasBook(String textId) {
      return this.findBookUid(textId) != -1L;
   }

   /**
    * True only when a book from this source with this content download id exists; a null or empty
    * id returns false without running the query.
    */
   public final boolean hasBookWithContentId(BookSource source, String contentDownloadId) {
      boolean toReturn = false;
      SQLiteStatement query = this.database.compileStatement("SELECT uid FROM Books WHERE book_source = ? AND content_download_id = ?");
      if (null != contentDownloadId && !contentDownloadId.equals("")) {
         query.bindLong(1, (long) source.getCode());
         query.bindString(2, contentDownloadId);

         long result;
         try {
            // simpleQueryForLong reads the first column of the first row and throws
            // SQLiteDoneException when no row matches, which is mapped to -1.
            result = query.simpleQueryForLong();
         } catch (SQLiteDoneException e) {
            result = -1L;
         }

         query.close();
         if (result != -1L) {
            toReturn = true;
         }
      }

      return toReturn;
   }

   public final void deleteIncompleteBooks() {
      this.database.execSQL("DELETE FROM Books WHERE processing_complete = 0");
   }

   /**
    * The uid must be looked up first because bookmarks point to books by uid, not by text id; one
    * uid drives both deletes.
    */
   public final void deleteBook(String textId) {
      long relevantUid = this.findBookUid(textId);
      SQLiteStatement delBook = this.database.compileStatement("DELETE FROM Books WHERE uid=? ");
      SQLiteStatement delBookmarks = this.database.compileStatement("DELETE FROM Bookmarks WHERE book_id=? ");
      delBook.bindLong(1, relevantUid);
      delBook.execute();
      delBookmarks.bindLong(1, relevantUid);
      delBookmarks.execute();
      delBook.close();
      delBookmarks.close();
   }

   /**
    * Maps a text id to the book's row uid, with -1 for a null, empty or unknown id; the book and
    * bookmark methods treat -1 as no such book.
    */
   private long findBookUid(String textId) {
      long uid = -1L;
      if (null != textId && !textId.equals("")) {
         SQLiteStatement query = this.database.compileStatement("SELECT uid FROM Books WHERE book_text_id = ?");
         query.bindString(1, textId);

         try {
            uid = query.simpleQueryForLong();
         } catch (SQLiteDoneException e) {
            uid = -1L;
         }

         query.close();
      }

      return uid;
   }

   public final List getCompletedBooks() {
      // Only rows marked done by updateBookCounts are returned.
      return this.queryBooks("processing_complete = 1", (String[]) null);
   }

   /**
    * Throws NoSuchPageException when no row has this text id; if several match, the first row
    * returned is used.
    */
   public final BookRecord getBookByTextId(String bookId) throws NoSuchPageException {
      List<BookRecord> results = this.queryBooks("book_text_id = ?", new String[]{bookId});
      if (results.size() <= 0) {
         throw new NoSuchPageException("Could not find book: " + bookId);
      } else {
         return (BookRecord) results.get(0);
      }
   }

   public final BookRecord getBookByUid(long bookId) throws NoSuchPageException {
      List<BookRecord> results = this.queryBooks("uid = ?", new String[]{Long.toString(bookId)});
      if (results.size() <= 0) {
         throw new NoSuchPageException("Could not find book UID: " + String.valueOf(bookId));
      } else {
         return (BookRecord) results.get(0);
      }
   }

   /**
    * Reads every column of each matching row into a BookRecord, which picks its fields by column
    * name, so the table's column order does not matter here. No match gives an empty list.
    */
   private List queryBooks(String whereClause, String[] whereArgs) {
      List<BookRecord> results = new ArrayList(5);
      Cursor cursor = this.database.query("Books", (String[]) null, whereClause, whereArgs, (String) null, (String) null, (String) null);
      if (cursor.moveToFirst()) {
         do {
            results.add(new BookRecord(cursor));
         } while (cursor.moveToNext());
      }

      if (cursor != null && !cursor.isClosed()) {
         cursor.close();
      }

      return results;
   }

   /**
    * Returns every row of the Downloads table, not of Books, as DownloadItem objects.
    */
   public final List getAllBooks() {
      return this.queryDownloads((String) null, (String[]) null);
   }

   public final DownloadItem getActiveDownload() {
      // Status codes are formatted into the where clause as integers, and a download in any of the
      // four states counts as active. Only the first row the query yields is returned, with no
      // ordering given, or null when none match.
      String selection = String.format("status = %d OR status = %d OR status = %d OR status = %d", DownloadStatus.QUEUED.getCode(), DownloadStatus.DOWNLOADING.getCode(), DownloadStatus.DELETING.getCode(), DownloadStatus.RETRYING_PROCESSING.getCode());
      List<DownloadItem> results = this.queryDownloads(selection, (String[]) null);
      return (DownloadItem) (results.size() > 0 ? (DownloadItem) results.get(0) : null);
   }

   public final DownloadItem getProcessingDownload() {
      // Same pattern for downloads being processed or extracted; null when no row is in either
      // state.
      String selection = String.format("status = %d OR status = %d", DownloadStatus.PROCESSING.getCode(), DownloadStatus.EXTRACTING.getCode());
      List<DownloadItem> results = this.queryDownloads(selection, (String[]) null);
      return (DownloadItem) (results.size() > 0 ? (DownloadItem) results.get(0) : null);
   }

   public final DownloadItem getDownloadBySource(String bookId, BookSource source) {
      List<DownloadItem> results = this.queryDownloads("source_uid = ? AND source = ?", new String[]{bookId, Integer.toString(source.getCode())});
      return (DownloadItem) (results.size() > 0 ? (DownloadItem) results.get(0) : null);
   }

   public final DownloadItem getDownloadByUid(long uid) {
      List<DownloadItem> results = this.queryDownloads("uid = ?", new String[]{Long.toString(uid)});
      return (DownloadItem) (results.size() > 0 ? (DownloadItem) results.get(0) : null);
   }

   /**
    * The projection order fixes the indices read below: 0 source, 1 book_tags, 2 title, 3 author,
    * 4 source_uid, 5 filename, 6 extract folder, 7 username, 8 password, 9 memberid, 10 unzip_pw,
    * 11 status, 12 uid. Changing the list means renumbering every getter call.
    */
   private List queryDownloads(String selection, String[] selectionArgs) {
      List<DownloadItem> results = new ArrayList(10);
      Cursor cursor = this.database.query("Downloads", new String[]{"source", "book_tags", "booktitle", "bookauthor", "source_uid", "filename", "extractfoldername", "username", "password", "memberid", "unzip_pw", "status", "uid"}, selection, selectionArgs, (String) null, (String) null, (String) null);
      if (cursor.moveToFirst()) {
         do {
            DownloadItem download = new DownloadItem(BookSource.fromCode((int) cursor.getLong(0)), (int) cursor.getLong(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), new File(cursor.getString(5)), new File(cursor.getString(6)));

            // The password and unzip_pw columns are stored encrypted; if decryption throws, the
            // error is logged and the item is kept without its credentials, while status and uid
            // are still set below.
            try {
               String username = cursor.getString(7);
               String password = BookshareCrypto.decrypt(cursor.getString(8));
               String memberid = cursor.getString(9);
               String unzipPassword = BookshareCrypto.decrypt(cursor.getString(10));
               download.setBookshareParams(username, password, unzipPassword, memberid);
            } catch (Exception e) {
               Log.d("Error Decrypting Credentials", e.getMessage());
            }

            download.setStatus(DownloadStatus.fromCode((int) cursor.getLong(11)));
            download.setUid(cursor.getLong(12));
            results.add(download);
         } while (cursor.moveToNext());
      }

      if (cursor != null && !cursor.isClosed()) {
         cursor.close();
      }

      return results;
   }

   /**
    * Writes a new download row and on success copies the generated uid into the item, so later
    * updateDownloadStatus and deleteDownload calls can find it; returns false when executeInsert
    * reports -1.
    */
   public final boolean insertDownload(DownloadItem item) {
      SQLiteStatement insertDownload = this.database.compileStatement("INSERT INTO Downloads (source, book_tags, source_uid, filename, username, password, memberid, unzip_pw, extractfoldername, status, booktitle, bookauthor ) VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
      String encryptedZipPass = "";
      String encryptedPassword = "";

      // Both secrets are encrypted before storage; a value not yet encrypted when encryption
      // throws stays as the empty string.
      try {
         encryptedZipPass = BookshareCrypto.encrypt(item.getZipPassword());
         encryptedPassword = BookshareCrypto.encrypt(item.getApiSecret());
      } catch (Exception e) {
         ;
      }

      insertDownload.bindLong(1, item.getSource().getCode());
      insertDownload.bindLong(2, item.getCategoryId());
      insertDownload.bindString(3, item.getBookId());
      insertDownload.bindString(4, item.getFile().getAbsolutePath());
      // Bind positions follow the INSERT column list: the API key goes to username and the format
      // to memberid, which queryDownloads reads back as username and member id.
      insertDownload.bindString(5, item.getApiKey());
      insertDownload.bindString(6, encryptedPassword);
      insertDownload.bindString(7, item.getFormat());
      insertDownload.bindString(8, encryptedZipPass);
      insertDownload.bindString(9, item.getFolder().getAbsolutePath());
      insertDownload.bindLong(10, item.getStatus().getCode());
      insertDownload.bindString(11, item.getTitle());
      insertDownload.bindString(12, item.getAuthor());
      long uid = insertDownload.executeInsert();
      boolean toReturn = true;
      if (uid == -1L) {
         toReturn = false;
      } else {
         item.setUid(uid);
      }

      insertDownload.close();
      return toReturn;
   }

   /**
    * Stores only the item's status, keyed by the uid that insertDownload or queryDownloads set on
    * it.
    */
   public final void updateDownloadStatus(DownloadItem item) {
      SQLiteStatement update = this.database.compileStatement("UPDATE Downloads SET status=? WHERE uid=? ");
      update.bindLong(1, item.getStatus().getCode());
      update.bindLong(2, item.getUid());
      update.execute();
      update.close();
   }

   public final void deleteDownload(long uid) {
      SQLiteStatement delete = this.database.compileStatement("DELETE FROM Downloads WHERE uid=? ");
      delete.bindLong(1, uid);
      delete.execute();
      delete.close();
   }

   /**
    * Returns the credentials stored for this source, or null if there are none; when several rows
    * exist, the loop keeps the last one read.
    */
   public final LoginCredentials getCredentials(BookSource source) {
      LoginCredentials toReturn = null;
      Cursor cursor = this.database.query("Credentials", (String[]) null, String.format("source=%d", source.getCode()), (String[]) null, (String) null, (String) null, (String) null);
      if (cursor.moveToFirst()) {
         do {
            toReturn = new LoginCredentials(cursor);
         } while (cursor.moveToNext());
      }

      if (cursor != null && !cursor.isClosed()) {
         cursor.close();
      }

      return toReturn;
   }

   /**
    * Inserts when no row exists for the source and updates otherwise; both statements take source
    * as the fourth parameter, so the same bindings serve either one.
    */
   public final void saveCredentials(BookSource source, LoginCredentials credentials) {
      SQLiteStatement updateCredentials;
      if (null == this.getCredentials(source)) {
         updateCredentials = this.database.compileStatement("INSERT INTO Credentials (username, password, remember_pw, source) VALUES ( ?, ?, ?, ?)");
      } else {
         updateCredentials = this.database.compileStatement("UPDATE Credentials SET username=?, password=?, remember_pw=? WHERE source=? ");
      }

      // remember_pw is stored as 1 or 0.
      long remember = 0L;
      if (credentials.getRememberPassword()) {
         remember = 1L;
      }

      updateCredentials.bindString(1, credentials.getUsername());
      updateCredentials.bindString(2, credentials.getPassword());
      updateCredentials.bindLong(3, remember);
      updateCredentials.bindLong(4, source.getCode());
      updateCredentials.execute();
      updateCredentials.close();
   }

   /**
    * Inserts or updates one bookmark, keyed by the book's uid and the page index used as bookmark
    * number; nothing is written when the book id is not in Books. Both statements list their
    * columns in the same order, so one set of bindings serves both.
    */
   public final void saveBookmark(PageEntry page) {
      long bookUid = this.findBookUid(page.getBookId());
      if (bookUid != -1L) {
         SQLiteStatement updateBookmark;
         if (this.bookmarkExists(bookUid, page.index)) {
            updateBookmark = this.database.compileStatement("UPDATE Bookmarks SET smil_file=?, smil_position=?, user_label=?, audio_offset_ms=?, text_char_offset=? WHERE book_id=? and bookmark_number=? ");
         } else {
            updateBookmark = this.database.compileStatement("INSERT INTO Bookmarks (smil_file ,smil_position, user_label, audio_offset_ms, text_char_offset, book_id, bookmark_number) VALUES (?, ?, ?, ?, ?, ?, ?)");
         }

         updateBookmark.bindString(1, page.smilPath);
         // The position stack is stored in its string form, which getBookmarks turns back into a
         // position with PagePosition.parse.
         updateBookmark.bindString(2, page.smilStack.toString());
         updateBookmark.bindString(3, page.title);
         updateBookmark.bindLong(4, page.audioOffset);
         updateBookmark.bindLong(5, page.textOffset);
         updateBookmark.bindLong(6, bookUid);
         updateBookmark.bindLong(7, (long) page.index);
         updateBookmark.execute();
         updateBookmark.close();
      }

   }

   /**
    * Removes the bookmark with this page index for the page's book; does nothing when the book is
    * unknown.
    */
   public final void deleteBookmark(PageEntry page) {
      long bookUid = this.findBookUid(page.getBookId());
      if (bookUid != -1L) {
         SQLiteStatement delBookmark = this.database.compileStatement("DELETE FROM Bookmarks WHERE book_id=? and bookmark_number=?");
         delBookmark.bindLong(1, bookUid);
         delBookmark.bindLong(2, (long) page.index);
         delBookmark.execute();
         delBookmark.close();
      }

   }

   /**
    * True when a Bookmarks row exists for this book uid and number; a uid of -1 returns false
    * without querying.
    */
   private boolean bookmarkExists(long bookUid, long bookmarkNum) {
      boolean toReturn = false;
      if (bookUid != -1L) {
         SQLiteStatement query = this.database.compileStatement("SELECT uid FROM Bookmarks WHERE book_id = ? AND bookmark_number = ?");
         query.bindLong(1, bookUid);
         query.bindLong(2, bookmarkNum);
         long result = -1L;

         try {
            result = query.simpleQueryForLong();
         } catch (SQLiteDoneException e) {
            result = -1L;
         }

         query.close();
         if (result != -1L) {
            toReturn = true;
         }
      }

      return toReturn;
   }

   /**
    * Rebuilds the bookmarks of the book with this text id, or returns an empty list if the book is
    * unknown. Rows whose stored position fails to parse are skipped, so the list can be shorter
    * than the stored rows.
    */
   public final List getBookmarks(String textId) {
      List<PageEntry> results = new ArrayList(10);
      long bookUid = this.findBookUid(textId);
      if (bookUid != -1L) {
         Cursor cursor = this.database.query("Bookmarks", new String[]{"bookmark_number", "user_label", "smil_file", "smil_position", "audio_offset_ms", "text_char_offset"}, "book_id = ?", new String[]{Long.toString(bookUid)}, (String) null, (String) null, (String) null);
         if (cursor.moveToFirst()) {
            do {
               try {
                  // Indices follow the projection above: 0 number, 1 label, 2 file, 3 position, 4
                  // audio offset, 5 text offset.
                  PagePosition position = PagePosition.parse(cursor.getString(3));
                  PageEntry bookmark = new PageEntry(textId, (int) cursor.getLong(0), cursor.getString(1), cursor.getString(2), position, cursor.getLong(4), cursor.getLong(5));
                  results.add(bookmark);
               } catch (NoSuchElementException e) {
                  ;
               }
            } while (cursor.moveToNext());
         }

         if (cursor != null && !cursor.isClosed()) {
            cursor.close();
         }
      }

      return results;
   }

   /**
    * True only when a Purchases row has this item id; a null or empty id returns false.
    */
   public final boolean hasPurchase(String publicationId) {
      boolean toReturn = false;
      SQLiteStatement query = this.database.compileStatement("SELECT uid FROM Purchases WHERE item_id = ?");
      if (null != publicationId && !publicationId.equals("")) {
         query.bindString(1, publicationId);

         long result;
         try {
            result = query.simpleQueryForLong();
         } catch (SQLiteDoneException e) {
            result = -1L;
         }

         query.close();
         if (result != -1L) {
            toReturn = true;
         }
      }

      return toReturn;
   }

   /**
    * Returns the stored datestamp, the milliseconds time written by addPurchase, or -1 when the id
    * is null, empty or not found.
    */
   public final long getPurchaseDate(String puchaseId) {
      long toReturn = -1L;
      if (null != puchaseId && !puchaseId.equals("")) {
         SQLiteStatement query = this.database.compileStatement("SELECT datestamp FROM Purchases WHERE item_id = ?");
         query.bindString(1, puchaseId);

         try {
            toReturn = query.simpleQueryForLong();
         } catch (SQLiteDoneException e) {
            toReturn = -1L;
         }

         query.close();
      }

      return toReturn;
   }

   /**
    * Stamps the purchase with the current time; there is no duplicate check, so adding one id
    * twice gives two rows, and removePurchase deletes all rows with that id.
    */
   public final boolean addPurchase(String purchaseId) {
      SQLiteStatement addPurchase = this.database.compileStatement("INSERT INTO Purchases (item_id, datestamp ) VALUES ( ?, ? )");
      addPurchase.bindString(1, purchaseId);
      addPurchase.bindLong(2, System.currentTimeMillis());
      boolean toReturn = false;
      long uid = addPurchase.executeInsert();
      if (uid != -1L) {
         toReturn = true;
      }

      addPurchase.close();
      return toReturn;
   }

   public final void removePurchase(String purchaseId) {
      SQLiteStatement delPurchase = this.database.compileStatement("DELETE FROM Purchases WHERE item_id=? ");
      delPurchase.bindString(1, purchaseId);
      delPurchase.execute();
      delPurchase.close();
   }

   public final List getFavoritePeriodicals() {
      List<BookEntry> toReturn = new ArrayList(10);
      Cursor cursor = this.database.query("BookshareFavPeriodicals", new String[]{"periodical_name", "periodical_id"}, (String) null, (String[]) null, (String) null, (String) null, (String) null);
      if (cursor.moveToFirst()) {
         do {
            // Built from periodical_id at index 1 and periodical_name at index 0, matching the
            // projection order.
            BookEntry entry = new BookEntry((int) cursor.getLong(1), cursor.getString(0));
            toReturn.add(entry);
         } while (cursor.moveToNext());
      }

      if (cursor != null && !cursor.isClosed()) {
         cursor.close();
      }

      return toReturn;
   }

   /**
    * Returns true when the insert produced a row id; the same periodical id can be stored more
    * than once, and removeFavoritePeriodical deletes every row with it.
    */
   public final boolean addFavoritePeriodical(int periodicalId, String name) {
      SQLiteStatement updateCredentials = this.database.compileStatement("INSERT INTO BookshareFavPeriodicals (periodical_name, periodical_id ) VALUES ( ?, ? )");
      updateCredentials.bindString(1, name);
      updateCredentials.bindLong(2, (long) periodicalId);
      boolean toReturn = false;
      long uid = updateCredentials.executeInsert();
      if (uid != -1L) {
         toReturn = true;
      }

      updateCredentials.close();
      return toReturn;
   }

   public final void removeFavoritePeriodical(int periodicalId) {
      SQLiteStatement delete = this.database.compileStatement("DELETE FROM BookshareFavPeriodicals WHERE periodical_id=? ");
      delete.bindLong(1, (long) periodicalId);
      delete.execute();
      delete.close();
   }
}
