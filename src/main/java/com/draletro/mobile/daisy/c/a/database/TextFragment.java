package com.draletro.mobile.daisy.c.a.database;

/**
 * One DTBook element as a row of the Tags table. Fields set at construction are final; the parent
 * tag is set afterwards.
 */
public final class TextFragment {
    public final long tagNumber;
    public final String name;
    public final String htmlId;
    public final String rebuiltTag;
    private long parentTag;
    private String altText = null;
    private String smilRef = null;

    /**
     * A null htmlId is stored as "", so htmlId is never null. The other arguments are kept as
     * given.
     */
    public TextFragment(long tagNumber, String name, String htmlId,
            String rebuiltTag) {
        this.tagNumber = tagNumber;
        this.name = name;
        if (htmlId == null) {
            this.htmlId = "";
        } else {
            this.htmlId = htmlId;
        }
        this.rebuiltTag = rebuiltTag;
    }

    /**
     * It is 0 until setParentTag is called.
     */
    public final long getParentTag() {
        return this.parentTag;
    }

    public final void setParentTag(long parentTag) {
        this.parentTag = parentTag;
    }

    public final String getAltText() {
        return this.altText;
    }

    public final void setAltText(String altText) {
        this.altText = altText;
    }

    public final String getSmilRef() {
        return this.smilRef;
    }

    public final void setSmilRef(String smilRef) {
        this.smilRef = smilRef;
    }
}
