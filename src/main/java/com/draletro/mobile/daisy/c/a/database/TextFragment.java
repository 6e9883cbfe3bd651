package com.draletro.mobile.daisy.c.a.database;

/**
 * Fields set at construction are final. The position returned by getPosition is a separate value
 * that only setPosition changes.
 */
public final class TextFragment {
    public final long position;
    public final String fragmentId;
    public final String tagName;
    public final String text;
    private long currentPosition;
    private String audioRef = null;
    private String audioEnd = null;

    /**
     * A null tagName is stored as "", so tagName is never null. The other arguments are kept as
     * given.
     */
    public TextFragment(long position, String fragmentId, String tagName,
            String text) {
        this.position = position;
        this.fragmentId = fragmentId;
        if (tagName == null) {
            this.tagName = "";
        } else {
            this.tagName = tagName;
        }
        this.text = text;
    }

    /**
     * This returns the value given to setPosition, not the final position field. It is 0 until
     * setPosition is called.
     */
    public final long getPosition() {
        return this.currentPosition;
    }

    public final void setPosition(long position) {
        this.currentPosition = position;
    }

    public final String getAudioRef() {
        return this.audioRef;
    }

    public final void setAudioRef(String audioRef) {
        this.audioRef = audioRef;
    }

    public final String getAudioEnd() {
        return this.audioEnd;
    }

    public final void setAudioEnd(String audioEnd) {
        this.audioEnd = audioEnd;
    }
}
