/*
 * Plays a file through native decoding functions and an AudioTrack, with all decoding and output
 * done on a PlaybackThread that the constructor starts. The public methods only set shared fields
 * such as filePath, the start and end of the range, seekPending, paused and stopped. The thread
 * polls those fields, reopens the file when the path changes, seeks when a seek is pending and
 * copies audio while playing. Completion reaches the listener through a PlayerCompletionHandler,
 * and stop() ends the thread.
 */
package com.draletro.mobile.daisy.audio;

import android.media.AudioTrack;

import com.draletro.mobile.daisy.security.encryption.Decryptor;
import com.draletro.mobile.daisy.reader.BooleanListener;

import java.io.File;

/**
 * Android audio player implementation to be used by Android audio players.
 */
public class AMRwbpAudioPlayer implements AudioPlayer {

    static {
    	// This must run before any of the native methods below are called, because they are bound
    	// from this library.
    	System.loadLibrary("native-nls-player-jni");
    }

    PlayerListener listener = null;
    private BooleanListener pauseCallback = null;
    String filePath = "";
    long fileDurationMs = 0;

    long startMs;
    long endMs;
    long totalChunks;
    long currentChunk;
    PlaybackSpeed speed;
    Decryptor keyProvider;

    boolean stopped = false;
    boolean paused = false;
    boolean terminated = false;
    boolean seekPending = false;

    AudioTrack audioTrack = null;
    private PlaybackThread playbackThread;
    int minBufferSize;

    PlayerCompletionHandler completionHandler = new PlayerCompletionHandler(this);

    public static native boolean loadNLSFile(String filePath, byte[] key);

    /**
     * Returns the number of 20 ms chunks in the range, which the playback thread stores as
     * totalChunks and plays through with currentChunk.
     */
    public static native int seek(long from, long to);

    public static native long getFileDuration();

    /**
     * Writes decoded audio for count chunks into output at the given speed; the result is used as
     * the number of samples to hand to the AudioTrack.
     */
    public static native int copyAudio(long count, short[] output, float speed);

    public static native boolean closeNLSFile();

    public AMRwbpAudioPlayer(String path) throws MissingFileException
    {
        this(path, null, PlaybackSpeed.NORMAL_SPEED);
    }

    public AMRwbpAudioPlayer(String path, Decryptor keyProvider, PlaybackSpeed speed) throws MissingFileException
    {
        File f = new File(path);
        if (!f.exists()) {
            throw new MissingFileException("File does not exist");
        }

        this.keyProvider = keyProvider;
        this.speed = speed;
        // This runs before the thread starts, while startMs and endMs are still zero, so the
        // thread's first pass sees seekPending and seeks that range.
        setRange(startMs, endMs);
    	filePath = path;

        playbackThread = new PlaybackThread(this);
        playbackThread.start();
    }

    @Override
    public final void load(String path, Decryptor keyProvider) {
        // Only the path and key are recorded here; on its next pass the playback thread notices
        // the new path, closes the old file and opens this one.
        filePath = path;
        this.keyProvider = keyProvider;
    }

    @Override
    public final void setSpeed(PlaybackSpeed speed) {
        this.speed = speed;
    }

    @Override
    public final void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public final void setPauseCallback(BooleanListener callback) {
        this.pauseCallback = callback;
    }

    @Override
    public final void seek2(long startMs, long endMs) {
        // setRange also clears paused and stopped, so a seek after a pause or stop plays again
        // once the thread handles seekPending; resume then reports false to the pause callback.
        setRange(startMs, endMs);
        resume();
    }

    @Override
    public final void stop() {
        // Setting terminated ends the thread's main loop, after which the thread closes the file
        // and releases the AudioTrack; setting stopped ends the current chunk loop at once.
        terminated = true;
        if (audioTrack != null) audioTrack.pause();
        stopped = true;
    }

    @Override
    public final void togglePause() {
        if (paused) resume();
        else pause();
    }

    @Override
    public final void pause() {
        // Pause and resume do nothing until the playback thread has created the AudioTrack, and
        // nothing after it has released it.
        if (audioTrack != null) {
        	paused = true;
        	if (pauseCallback != null) pauseCallback.onResult(true);
        }
    }

    @Override
    public final void resume() {
        if (audioTrack != null) {
        	paused = false;
        	if (pauseCallback != null) pauseCallback.onResult(false);
        }
    }

    @Override
    public final long getPosition() {
    	// Each chunk is 20 ms, so with startMs at 3000 and 25 chunks played the position is 3000 +
    	// 500 = 3500 ms.
    	return audioTrack == null ? 0 : startMs + (currentChunk * 20);
    }

    @Override
    public final boolean isPaused() {
        return paused;
    }

    public final PlaybackState getState() {
    	// A missing AudioTrack or a stop both count as stopped, and stopped takes precedence over
    	// paused.
    	return audioTrack == null ? PlaybackState.PLAYBACK_STOPPED : (stopped ? PlaybackState.PLAYBACK_STOPPED : (paused ? PlaybackState.PLAYBACK_PAUSED : PlaybackState.PLAYBACK_PLAYING));
    }

    private void setRange(long startMs, long endMs)
    {
        this.endMs = endMs;
        this.startMs = startMs;
        // On its next pass the playback thread picks up the pending seek, asks the native code for
        // the chunk count of the range and resets currentChunk to 0.
        seekPending = true;
        stopped = false;
        paused = false;
    }
}
