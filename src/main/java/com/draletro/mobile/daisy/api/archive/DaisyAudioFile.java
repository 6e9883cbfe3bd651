/*
 * Holds one track's number, title, URL and size, set once by the constructor and only read
 * afterwards.
 */
package com.draletro.mobile.daisy.api.archive;

/**
 * One audio track of an archive item.
 */
public final class DaisyAudioFile {

    private final int trackNumber;
    private final String title;
    private final String url;
    private final long size;

    public DaisyAudioFile(int trackNumber, String title, String url, long size) {
        this.trackNumber = trackNumber;
        this.title = title;
        this.url = url;
        this.size = size;
    }

    /**
     * DaisyBookSaver names a track's audio and SMIL files by its list position, not by this
     * number.
     */
    public final int getTrackNumber() {
        return trackNumber;
    }

    public final String getTitle() {
        return title;
    }

    public final String getUrl() {
        return url;
    }

    public final long getSize() {
        return size;
    }
}
