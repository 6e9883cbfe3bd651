/*
 * Holds one bookmark record: a uid, an html id, a SMIL object kind, a container flag and the id of
 * its SMIL file. The parent id is filled in by a separate setter after construction. Every value
 * is returned as stored, except a null html id.
 */
package com.draletro.mobile.daisy.c.a.database;

public final class Bookmark {
    private long parentId;
    private long uid;
    private String htmlId;
    private SmilObjectType kind;
    /**
     * The false default is always replaced, since the only constructor assigns this field.
     */
    private boolean container = false;
    private long smilFileId;

    /**
     * The parent id is not set here. It stays 0 until setParentId is called.
     */
    public Bookmark(long uid, String htmlId, SmilObjectType kind,
            boolean container, long smilFileId) {
        this.uid = uid;
        this.htmlId = htmlId;
        this.kind = kind;
        this.container = container;
        this.smilFileId = smilFileId;
    }

    public final long getParentId() {
        return this.parentId;
    }

    public final void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public final long getUid() {
        return this.uid;
    }

    public final String getHtmlId() {
        // A null html id is returned as "", never null.
        return (this.htmlId == null ? "" : this.htmlId);
    }

    public final SmilObjectType getKind() {
        return this.kind;
    }

    public final boolean isContainer() {
        return this.container;
    }

    public final long getSmilFileId() {
        return this.smilFileId;
    }
}
