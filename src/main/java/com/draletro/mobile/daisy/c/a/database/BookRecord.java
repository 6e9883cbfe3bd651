/*
 * Holds one row of the Books table read from a cursor, and classifies a book by how its text and
 * audio counts compare. The constructor matches columns by name, ignoring case, so it works with
 * any projection; a field whose column is absent keeps its Java default of null, 0 or false. The
 * count checks rely on info_count_text and info_count_audio, which BookDatabase.updateBookCounts
 * writes.
 */
package com.draletro.mobile.daisy.c.a.database;

import android.database.Cursor;

public final class BookRecord {
   private String textId;
   private int type;
   private int tags;
   private String author;
   private long publishDate;
   private String title;
   private String rootPath;
   private long uid;
   private long downloadDate;
   private BookSource source;
   private long imageCount;
   private long audioCount;
   private long textCount;
   private boolean processingComplete;

   public BookRecord(Cursor cursor) {
      String[] names = cursor.getColumnNames();

      for (int j = 0; j < names.length; ++j) {
         if (names[j].equalsIgnoreCase("book_text_id")) {
            this.textId = cursor.getString(j);
         } else if (names[j].equalsIgnoreCase("book_type")) {
            this.type = cursor.getInt(j);
         } else if (names[j].equalsIgnoreCase("book_tags")) {
            this.tags = cursor.getInt(j);
         } else if (names[j].equalsIgnoreCase("info_author")) {
            this.author = cursor.getString(j);
         } else if (names[j].equalsIgnoreCase("info_publish_date")) {
            this.publishDate = cursor.getLong(j);
         } else if (names[j].equalsIgnoreCase("info_title")) {
            this.title = cursor.getString(j);
         } else if (names[j].equalsIgnoreCase("root_path")) {
            this.rootPath = cursor.getString(j);
         } else if (names[j].equalsIgnoreCase("uid")) {
            this.uid = cursor.getLong(j);
         } else if (names[j].equalsIgnoreCase("info_downloaddate")) {
            this.downloadDate = cursor.getLong(j);
         } else if (names[j].equalsIgnoreCase("book_source")) {
            // The source is stored as an integer code and decoded through BookSource.fromCode.
            this.source = BookSource.fromCode((int) cursor.getLong(j));
         } else if (names[j].equalsIgnoreCase("info_count_image")) {
            this.imageCount = cursor.getLong(j);
         } else if (names[j].equalsIgnoreCase("info_count_audio")) {
            this.audioCount = cursor.getLong(j);
         } else if (names[j].equalsIgnoreCase("info_count_text")) {
            this.textCount = cursor.getLong(j);
         } else if (names[j].equalsIgnoreCase("processing_complete")) {
            // Any nonzero value counts as complete.
            long tmp = cursor.getLong(j);
            if (tmp == 0L) {
               this.processingComplete = false;
            } else {
               this.processingComplete = true;
            }
         }
      }

   }

   /**
    * @return the textId
    */
   public final String getTextId() {
      return this.textId;
   }

   /**
    * @return the author
    */
   public final String getAuthor() {
      return this.author;
   }

   /**
    * @return the publishDate
    */
   public final long getPublishDate() {
      return this.publishDate;
   }

   /**
    * @return the title
    */
   public final String getTitle() {
      return this.title;
   }

   /**
    * @return the rootPath
    */
   public final String getRootPath() {
      return this.rootPath;
   }

   /**
    * @return the source
    */
   public final BookSource getSource() {
      return this.source;
   }

   /**
    * @return the tags
    */
   public final int getTags() {
      return this.tags;
   }

   /**
    * True when at least one count is nonzero and neither count exceeds three times the other. Text
    * 10 and audio 4 give 10 > 12 false and 4 > 30 false, so true; text 13 and audio 4 give 13 >
    * 12, so false. Text 5 and audio 0 give 5 > 0, so false, and both zero return false.
    */
   public final boolean isCountsBalanced() {
      boolean returnValue = false;
      if (this.textCount != 0L || this.audioCount != 0L) {
         returnValue = true;
         if (this.textCount > 3L * this.audioCount) {
            returnValue = false;
         } else if (this.audioCount > 3L * this.textCount) {
            returnValue = false;
         }
      }

      return returnValue;
   }

   /**
    * True when audio is nonzero and at least the text count; equal counts such as 5 and 5 make
    * both this and isTextHeavy true.
    */
   public final boolean isAudioHeavy() {
      boolean returnValue = false;
      if (this.audioCount != 0L && this.textCount <= this.audioCount) {
         returnValue = true;
      }

      return returnValue;
   }

   /**
    * Mirror of isAudioHeavy with text and audio swapped; both counts zero gives false.
    */
   public final boolean isTextHeavy() {
      boolean returnValue = false;
      if (this.textCount != 0L && this.audioCount <= this.textCount) {
         returnValue = true;
      }

      return returnValue;
   }

   /**
    * @return the downloadDate
    */
   public final long getDownloadDate() {
      return this.downloadDate;
   }
}
