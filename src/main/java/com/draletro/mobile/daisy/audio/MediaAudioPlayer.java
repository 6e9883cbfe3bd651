package com.draletro.mobile.daisy.audio;

import android.media.MediaPlayer;
import android.util.Log;

import com.draletro.mobile.daisy.security.encryption.Decryptor;
import com.draletro.mobile.daisy.reader.BooleanListener;

import java.io.File;

/**
 * Android audio player implementation to be used by Android audio players.
 */
public final class MediaAudioPlayer implements AudioPlayer {
    /**
     * Plays through Android MediaPlayer; ranges are enforced by polling in PositionThread.
     */
    PlayerListener listener = null;
    private BooleanListener pauseCallback = null;

    private String loadedPath = "";
    MediaPlayer mediaPlayer = null;
    /**
     * -1 means no range; next* holds a range waiting on a seek or prepare.
     */
    long rangeStartMs = -1;
    long rangeEndMs = -1;
    long nextStartMs = -1;
    long nextEndMs = -1;
    /**
     * True while preparing; seeks and starts are deferred until it clears.
     */
    boolean busy = false;
    boolean released = false;
    boolean shortFile = false;
    boolean paused = false;

    MediaCompletionHandler completionHandler = new MediaCompletionHandler(this);

    /**
     * Load an audio file initially and create a new Android player
     * @param path  The file path
     * @throws AudioException
     */
    public MediaAudioPlayer(String path) throws AudioException
    {
        File f = new File(path);
        if (!f.exists()) {
            throw new AudioException("File does not exist");
        }

        // Create the media player
        mediaPlayer = new MediaPlayer();

        //Set normal loop/volume etc..
        mediaPlayer.setLooping(false);
        mediaPlayer.setVolume(1, 1);

        //Set seek complete listener
        mediaPlayer.setOnSeekCompleteListener(new SeekCompleteListener(this));
        mediaPlayer.setOnPreparedListener(new PreparedListener(this));

        //Completion listener
        mediaPlayer.setOnCompletionListener(new CompletionListener(this));

        //Load path; a player that can't take it is released
        try {
            load(path, null);
        } catch (AudioException ex) {
            mediaPlayer.release();
            throw ex;
        }

        //Start the position change update thread
        new PositionThread(this).start();
    }

    /**
     * Load a new audio file
     * @param path
     * @throws AudioException
     */
    @Override
    public final void load(String path, Decryptor key) throws AudioException {
        // Stops a completion left over from the previous file.
        completionHandler.cancelCompletion();
        //Load file
        Log.d("AndroidAudioPlayer", String.format("Load file: %s", path));
        // Loading the path already loaded does nothing.
        if (!loadedPath.equals(path)) {
        	// Files of 1024 bytes or less are not opened; seek2 reports completion for them
        	// instead.
        	if (new File(path).length() > 1024) {
	            nextStartMs = -1;
	            nextEndMs = -1;
	            try {
	                mediaPlayer.reset();
	                mediaPlayer.setDataSource(path);
	            }
	            catch (Exception ex) {
	                // Only the message is kept, not the original exception.
	                throw new AudioException(ex.getMessage());
	            }
	            loadedPath = path;
	            shortFile = false;
	            // PreparedListener clears busy and runs any seek queued in the meantime.
	            mediaPlayer.prepareAsync();
	            busy = true;        //if a new file is being loaded, seeks aren't allowed until it's ready to roll
        	}
        	else {
        		shortFile = true;		//short track, just raise completion
        	}
        }
    }

    @Override
    public final void setSpeed(PlaybackSpeed speed) {}

    @Override
    public final void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public final void setPauseCallback(BooleanListener callback) {
        this.pauseCallback = callback;
    }

    /**
     * Seek to the specified position and initiate playback
     * @param startMs   Time to start at
     * @param endMs     Time to end at
     */

    @Override
    public final void seek2(long startMs, long endMs) {
    	nextEndMs = endMs;
        nextStartMs = startMs;

        Log.d("AndroidAudioPlayer", String.format("Play: (%d <-> %d): busy (%b)", startMs, endMs, busy));
        // Already inside the new range: adopt it without seeking and keep playing unless paused.
        if (mediaPlayer.getCurrentPosition() >= nextStartMs && mediaPlayer.getCurrentPosition() <= nextEndMs && rangeEndMs != nextEndMs && !busy && !shortFile) {
			rangeStartMs = nextStartMs;
        	rangeEndMs = nextEndMs;
	        nextStartMs = -1;
	        nextEndMs = -1;
	        if (!paused) resume();
        }
        else if (!busy && !shortFile) mediaPlayer.seekTo((int)startMs);
        else if (shortFile && !paused) {
        	// Short file: report completion right away instead of playing.
        	completionHandler.postCompletion(endMs);
        }
    }

    @Override
    public final void togglePause() {
        if (paused) resume();
        else pause();
    }

    @Override
    public final void pause() {
        paused = true;
        // Keeps a queued completion from firing while paused.
        completionHandler.cancelCompletion();
        if (!busy && mediaPlayer.isPlaying()) {
            Log.d("AndroidAudioPlayer", "Pause");
            mediaPlayer.pause();
        }
        pauseCallback.onResult(true);
    }

    @Override
    public final void resume() {
        paused = false;
        // While busy, starting is left to SeekCompleteListener.
        if (!busy && !mediaPlayer.isPlaying()) {
            Log.d("AndroidAudioPlayer", "UnPause");
            mediaPlayer.start();
        }
        pauseCallback.onResult(false);
    }

    /**
     * Get the time (milliseconds) that the file is currently playing at.
     * @return Time
     */
    @Override
    public final long getPosition() {
    	return mediaPlayer.getCurrentPosition();
    }

    @Override
    public final boolean isPaused() {
        return paused;
    }

    /**
     * Stop playback and release the player. It cannot be reused!
     */
    @Override
    public final void stop() {
    	// Setting released ends PositionThread.
    	released = true;
    	mediaPlayer.release();
    }
}
