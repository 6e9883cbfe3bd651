/*
 * Orders DaisyAudioFile objects by ascending track number, returning -1, 1 or 0. Ties compare
 * equal, so Collections.sort keeps their existing relative order.
 */
package com.draletro.mobile.daisy.api.archive;

import java.util.Comparator;

final class TrackComparator implements Comparator {

    final TrackList owner;

    TrackComparator(TrackList trackList) {
        this.owner = trackList;
    }

    public final int compare(Object first, Object second) {
        DaisyAudioFile firstFile = (DaisyAudioFile) first;
        DaisyAudioFile secondFile = (DaisyAudioFile) second;
        return firstFile.getTrackNumber() < secondFile.getTrackNumber() ? -1 : (firstFile.getTrackNumber() > secondFile.getTrackNumber() ? 1 : 0);

    }
}
