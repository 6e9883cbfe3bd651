/*
 * Runs when the MediaPlayer finishes the asynchronous prepare started by MediaAudioPlayer.load.
 * Any range that seek2 requested while preparing is sought now, and busy is cleared so later seeks
 * go straight to the player.
 */
package com.draletro.mobile.daisy.audio;

import android.media.MediaPlayer;
import android.util.Log;

final class PreparedListener implements MediaPlayer.OnPreparedListener {
    final MediaAudioPlayer player;

    PreparedListener(MediaAudioPlayer player) {
        this.player = player;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        Log.d("AndroidAudioPlayer", String.format("OnPreparedCompletion... nextStartMS: %d", player.nextStartMs));
        if (player.nextStartMs != -1) {
            try {
                player.mediaPlayer.seekTo((int)player.nextStartMs);
            } catch (Exception e) {}
        }
        player.busy = false;
    }
}
