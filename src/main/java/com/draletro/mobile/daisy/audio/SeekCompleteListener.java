/*
 * Finishes a seek started by MediaAudioPlayer. The pending range becomes the active range, the
 * pending values reset to -1 and busy is cleared. Playback resumes unless the player is paused or
 * the file is short; in those cases only the short flag is cleared.
 */
package com.draletro.mobile.daisy.audio;

import android.media.MediaPlayer;
import android.util.Log;

final class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {
    final MediaAudioPlayer player;

    SeekCompleteListener(MediaAudioPlayer player) {
        this.player = player;
    }

    @Override
    public final void onSeekComplete(MediaPlayer mp) {
        //Seek new range
        Log.d("AndroidAudioPlayer", String.format("Seek Complete: (%d <-> %d)", player.nextStartMs, player.nextEndMs));

        player.rangeStartMs = player.nextStartMs;
        player.rangeEndMs = player.nextEndMs;
        player.nextStartMs = -1;
        player.nextEndMs = -1;
        player.busy = false;
        if (!player.shortFile && !player.paused) player.resume();
        else player.shortFile = false;
    }
}
