package com.draletro.mobile.daisy.c.a.database;

import com.draletro.mobile.daisy.book.reader.PagePosition;

/**
 * All fields except source are package-private, so code in this package can change them without
 * setters.
 */
public final class PageEntry {
    private String source;
    int index;
    String title;
    String label = "";
    PagePosition document;
    long startOffset, endOffset;

    public PageEntry(String source, int index, String title, String label,
            PagePosition document, long startOffset, long endOffset) {
        this.source = source;
        this.index = index;
        this.title = title;
        // This overwrites the "" default, so a null argument leaves label null.
        this.label = label;
        this.document = document;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }

    @Override
    public final String toString() {
        // Only the index is printed: an index of 7 prints as "7".
        return Integer.toString(this.index);
    }

    public final boolean hasDocument() {
        // document may be null.
        return this.document != null;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getSource() {
        return this.source;
    }

    public final int getIndex() {
        return this.index;
    }

    public final String getLabel() {
        return this.label;
    }

    public final PagePosition getDocument() {
        return this.document;
    }

    public final long getStartOffset() {
        return this.startOffset;
    }

    public final long getEndOffset() {
        return this.endOffset;
    }
}
