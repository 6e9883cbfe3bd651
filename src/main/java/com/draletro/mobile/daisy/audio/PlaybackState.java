/*
 * The three states that AMRwbpAudioPlayer.getState reports.
 */
package com.draletro.mobile.daisy.audio;

public enum PlaybackState {
    PLAYBACK_STOPPED,
    PLAYBACK_PAUSED,
    PLAYBACK_PLAYING
}
