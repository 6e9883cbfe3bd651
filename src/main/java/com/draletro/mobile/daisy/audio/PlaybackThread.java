/*
 * Runs the decode-and-output loop for one AMRwbpAudioPlayer, using the player's fields as polled
 * commands. Each pass reopens the native file if the path changed, performs a pending seek, and
 * then either plays chunks or sleeps for 50 ms. playChunks feeds up to five chunks at a time to
 * the AudioTrack, waits for the track to drain, then pauses the track or posts a completion. When
 * terminated is set, the loop ends and the file and track are released.
 */
package com.draletro.mobile.daisy.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;

final class PlaybackThread extends Thread
{
	private String loadedPath = "";
	final AMRwbpAudioPlayer player;
	private long lastStartMs;
	private long lastEndMs;

	public PlaybackThread(AMRwbpAudioPlayer player) {
		this.player = player;
		lastStartMs = player.startMs;
		lastEndMs = player.endMs;
	}

	@Override
	public final void run() {
		// The AudioTrack is created on this thread, so the player's pause, resume and getPosition
		// treat it as absent until this line has run.
		player.minBufferSize = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
        player.audioTrack = new AudioTrack(
                               AudioManager.STREAM_MUSIC,
                               44100,
                               AudioFormat.CHANNEL_CONFIGURATION_MONO,
                               AudioFormat.ENCODING_PCM_16BIT,
                               35280,
                               AudioTrack.MODE_STREAM);
        Log.w("DaisyStreamer", player.minBufferSize + "");

        while (!player.terminated) {
            if (fileChanged()) {
                Log.w("DaisyStreamer", "Closing/Opening new file : " + player.filePath);
                // An empty loadedPath means no file is open yet, so closeNLSFile is called only
                // when a file was loaded before.
                if (!loadedPath.equals("")) AMRwbpAudioPlayer.closeNLSFile();

                if (player.keyProvider != null) {
                    AMRwbpAudioPlayer.loadNLSFile(new String(player.filePath), player.keyProvider.getKey());
                } else {
                    AMRwbpAudioPlayer.loadNLSFile(new String(player.filePath), new byte[16]);
                }

                player.fileDurationMs = AMRwbpAudioPlayer.getFileDuration();
                loadedPath = player.filePath;
            }

            if (player.seekPending) {
                Log.w("DaisyStreamer", String.format("Seeking... %d", player.startMs));
                // currentChunk restarts at 0 so that both playback and getPosition count from the
                // new startMs.
                player.totalChunks = AMRwbpAudioPlayer.seek(player.startMs, player.endMs);
                player.currentChunk = 0;
                lastStartMs = player.startMs;
                lastEndMs = player.endMs;
                player.seekPending = false;
            }

            if (!player.paused && !player.stopped && player.currentChunk < player.totalChunks) {
                Log.w("DaisyStreamer", "startingPlayLoop");
                playChunks();
            }
            else {
                try {
                    Log.w("DaisyStreamer", String.format("Chillin... paused: %b, stop: %b, curChunk: %d, totalChunks %d", player.paused, player.stopped, player.currentChunk, player.totalChunks));
                	Thread.sleep(50);
                } catch (InterruptedException e) {}
            }
        }

        if (!loadedPath.equals("")) AMRwbpAudioPlayer.closeNLSFile();
        player.audioTrack.flush();
        player.audioTrack.stop();
        player.audioTrack.release();
        // Once this is null, getState reports stopped and getPosition returns 0.
        player.audioTrack = null;
}

    private boolean fileChanged()
    {
    	return !loadedPath.equals(player.filePath);
    }

    private void playChunks()
    {
        // The end is captured before playing, so the completion reports the range this call played
        // even if a seek changes endMs in the meantime.
        long endMs = player.endMs;
        player.audioTrack.play();
        // A path change or a new seek also ends the loop, so the main loop can handle it on its
        // next pass.
        while (player.currentChunk < player.totalChunks && !player.stopped && !player.paused && !fileChanged() && !player.seekPending) {
            // 5 chunks of 20 ms are 4410 samples at 44100 Hz; slower speeds stretch them, so the
            // buffer grows by the same factor.
            short[] cBuffer = new short[(int) Math.ceil(4410 / player.speed.getValue())];
            Date s1 = Calendar.getInstance().getTime();
            long chunk = player.totalChunks - player.currentChunk ;
            // Each copy takes at most five chunks, so with 12 chunks left the copies take 5, 5 and
            // then 2.
            long count = chunk < 5 ? chunk : 5;
            int size = AMRwbpAudioPlayer.copyAudio(count, cBuffer, player.speed.getValue());
            Date s2 = Calendar.getInstance().getTime();

            int written = 0;
            // If the track accepts nothing, the write is retried every 100 ms until a stop, or it
            // is abandoned when the block is smaller than the minimum buffer size; the chunks are
            // counted in either case.
            while (written == 0 && !player.stopped) {
                written = player.audioTrack.write(cBuffer, 0, size);
                if (written == 0) {
                    try {
                        if (player.stopped || size < player.minBufferSize) break;
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            player.currentChunk += count;
            // currentChunk advances by five except at the end, so the position is reported every
            // 50 chunks, or every 1000 ms; at chunk 50 it reports startMs + 1000.
            if (player.listener != null && player.currentChunk % 50 == 0) {
                player.listener.onPosition(player.getPosition());
            }
        }

        // This is true when the loop ended for any reason other than running out of chunks.
        boolean stoppedByUser = (player.stopped | fileChanged() | player.seekPending | player.paused);

        //Audio engine has filled up it's buffer, we just loop until it drains
        int oldPosition;
        while (player.audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING && !player.stopped && !player.paused) {
            try {
                oldPosition = player.audioTrack.getPlaybackHeadPosition();
                Thread.sleep(100);
                if (oldPosition == player.audioTrack.getPlaybackHeadPosition()) {
                    break;          //Playback has stalled, fallthru and finish off playback / completion
                }
            } catch (InterruptedException e) {
                // ignored
            }
        }

        //End of file or stop
        if (player.paused) {
            // A pause flushes queued audio and posts no completion; every other exit reports a
            // completion using the captured end.
            player.audioTrack.flush();
            player.audioTrack.pause();
        }
        else {
            player.completionHandler.postCompletion(endMs, stoppedByUser);
        }
    }
}
