/*
 * Creates and versions the SQLite file behind BookDatabase: onCreate builds the six tables and the
 * bookmark index for a new file, and onUpgrade patches files made under an older schema version.
 */
package com.draletro.mobile.daisy.c.a.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class DatabaseHelper extends SQLiteOpenHelper {
   DatabaseHelper(Context context) {
      // Version 3 is compared with the version stored in the file to decide whether onUpgrade
      // runs.
      super(context, "ndudaisy.db", (SQLiteDatabase.CursorFactory) null, 3);
   }

   @Override
   public final void onCreate(SQLiteDatabase database) {
      // All tables are created in one transaction, so the schema is committed as a whole.
      database.beginTransaction();
      database.execSQL("CREATE TABLE Books (book_text_id TEXT, content_download_id TEXT, book_type INTEGER, book_source INTEGER, book_tags INTEGER, info_author TEXT, info_publish_date INTEGER, info_title TEXT, info_downloaddate INTEGER, info_count_text INTEGER, info_count_audio INTEGER, info_count_image INTEGER, root_path TEXT, processing_complete INTEGER,  uid INTEGER PRIMARY KEY);");
      database.execSQL("CREATE TABLE Downloads (source INTEGER, source_uid TEXT, book_tags INTEGER, filename TEXT, extractfoldername TEXT, username TEXT, password TEXT, memberid TEXT, unzip_pw TEXT, status INTEGER, booktitle TEXT, bookauthor TEXT, uid INTEGER PRIMARY KEY);");
      database.execSQL("CREATE TABLE Credentials (source INTEGER, username TEXT, password TEXT, remember_pw INTEGER);");
      database.execSQL("CREATE TABLE Bookmarks (uid INTEGER PRIMARY KEY, book_id INTEGER, bookmark_number INTEGER, user_label TEXT, smil_file TEXT, smil_position TEXT, audio_offset_ms INTEGER, text_char_offset INTEGER);");
      database.execSQL("CREATE TABLE BookshareFavPeriodicals (uid INTEGER PRIMARY KEY, periodical_name TEXT, periodical_id INTEGER)");
      database.execSQL("CREATE TABLE Purchases (uid INTEGER PRIMARY KEY, item_id TEXT, datestamp INTEGER)");
      // The index on book_id serves bookmark lookups and deletes, which all filter by book uid.
      database.execSQL("CREATE INDEX idx_bookmarks_bookid ON Bookmarks(book_id ASC);");
      database.setTransactionSuccessful();
      database.endTransaction();
   }

   @Override
   public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      // onCreate already includes bookauthor, so only files from versions below 3 get the column
      // added; existing rows hold NULL in it.
      if (oldVersion < 3) {
         db.execSQL("ALTER TABLE Downloads ADD bookauthor TEXT");
      }

   }
}
