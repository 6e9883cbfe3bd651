package com.draletro.mobile.daisy.audio;

/**
 * Simple player status listener interface
 */
public interface PlayerListener {
    /**
     * Player position has changed
     * @param time  The new position marker
     */
    void onPosition(long time);

    /**
     * Playback has been completed.
     * @param stoppedByUser  True if was manually stopped, false otherwise.
     */
    void onCompletion(boolean stoppedByUser);
}
