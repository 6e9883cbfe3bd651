/*
 * Carries completion events from the playback thread to the thread that constructed the player,
 * where the AMRwbpAudioPlayer's listener is called with the stoppedByUser flag that PlaybackThread
 * computed.
 */
package com.draletro.mobile.daisy.audio;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class PlayerCompletionHandler extends Handler {
    final AMRwbpAudioPlayer player;

    PlayerCompletionHandler(AMRwbpAudioPlayer player) {
        this.player = player;
    }

    @Override
    public final void handleMessage(Message msg) {
        // With no listener set, the completion is dropped.
        if (player.listener != null) {
            long endTimeMs = msg.getData().getLong("endtimems");
            boolean stoppedByUser = msg.getData().getBoolean("stoppedbyuser");

            player.listener.onCompletion(stoppedByUser);
            Log.w("DaisyStreamer", String.format("Completion (%d) stop = %b", endTimeMs, stoppedByUser));
        }
    }

    public final void postCompletion(long endTimeMs, boolean stoppedByUser) {
        // Messages have what set to 0, so a completion still in the queue is replaced by this one
        // rather than delivered twice.
        removeMessages(0);          //remove any existing completion messages first
        Message msg = new Message();

        Bundle data = new Bundle();
        data.putLong("endtimems", endTimeMs);
        data.putBoolean("stoppedbyuser", stoppedByUser);
        msg.setData(data);
        sendMessage(msg);
    }
}
