/*
 * Passes the MediaPlayer's end-of-file event to the owning MediaAudioPlayer, clearing its busy
 * flag and posting a completion with the current range end through the player's completion
 * handler.
 */
package com.draletro.mobile.daisy.audio;

import android.media.MediaPlayer;
import android.util.Log;

final class CompletionListener implements MediaPlayer.OnCompletionListener {
    final MediaAudioPlayer player;

    CompletionListener(MediaAudioPlayer player) {
        this.player = player;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        Log.d("AndroidAudioPlayer", "Completion coming from player");
        player.busy = false;
        player.completionHandler.postCompletion(player.rangeEndMs);
    }
}
