package com.draletro.mobile.daisy.c.a.database;

import com.draletro.mobile.daisy.book.reader.PagePosition;

/**
 * A bookmark slot. All fields except bookId are package-private, so code in this package can
 * change them without setters.
 */
public final class PageEntry {
    private String bookId;
    int index;
    String title;
    String smilPath = "";
    PagePosition smilStack;
    long audioOffset, textOffset;

    public PageEntry(String bookId, int index, String title, String smilPath,
            PagePosition smilStack, long audioOffset, long textOffset) {
        this.bookId = bookId;
        this.index = index;
        this.title = title;
        // This overwrites the "" default, so a null argument leaves smilPath null.
        this.smilPath = smilPath;
        this.smilStack = smilStack;
        this.audioOffset = audioOffset;
        this.textOffset = textOffset;
    }

    @Override
    public final String toString() {
        // Only the index is printed: an index of 7 prints as "7".
        return Integer.toString(this.index);
    }

    public final boolean hasSmilStack() {
        // smilStack may be null.
        return this.smilStack != null;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getBookId() {
        return this.bookId;
    }

    public final int getIndex() {
        return this.index;
    }

    public final String getSmilPath() {
        return this.smilPath;
    }

    public final PagePosition getSmilStack() {
        return this.smilStack;
    }

    public final long getAudioOffset() {
        return this.audioOffset;
    }

    public final long getTextOffset() {
        return this.textOffset;
    }
}
