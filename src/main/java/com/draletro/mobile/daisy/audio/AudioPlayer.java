/*
 * Declares the operations playback code uses on a player: loading a file with an optional key,
 * seeking to a start and end range, pause control, speed, position reporting, listener
 * registration and stopping.
 */
package com.draletro.mobile.daisy.audio;

import com.draletro.mobile.daisy.security.encryption.Decryptor;
import com.draletro.mobile.daisy.reader.BooleanListener;

/**
 * Common interface used for audio players to allow for different implementations
 */
public interface AudioPlayer {
    void load(String path, Decryptor key) throws AudioException;

    void setListener(PlayerListener listener);

    void setPauseCallback(BooleanListener callback);

    void seek2(long startMs, long endMs);

    long getPosition();

    void pause();
    void resume();

    void togglePause();

    boolean isPaused();

    void setSpeed(PlaybackSpeed speed);

    void stop();
}
