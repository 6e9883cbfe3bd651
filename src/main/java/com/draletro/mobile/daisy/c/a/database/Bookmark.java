package com.draletro.mobile.daisy.c.a.database;

public final class Bookmark {
    private long position;
    private long bookId;
    private String title;
    private SmilObjectType kind;
    private boolean highlighted = false;
    private long timestamp;

    /**
     * position is not set here. It stays 0 until setPosition is called.
     */
    public Bookmark(long bookId, String title, SmilObjectType kind,
            boolean highlighted, long timestamp) {
        this.bookId = bookId;
        this.title = title;
        this.kind = kind;
        this.highlighted = highlighted;
        this.timestamp = timestamp;
    }

    public final long getPosition() {
        return this.position;
    }

    public final void setPosition(long position) {
        this.position = position;
    }

    public final long getBookId() {
        return this.bookId;
    }

    public final String getTitle() {
        // A null title is returned as "", never null.
        return (this.title == null ? "" : this.title);
    }

    public final SmilObjectType getKind() {
        return this.kind;
    }

    public final boolean getHighlighted() {
        return this.highlighted;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }
}
