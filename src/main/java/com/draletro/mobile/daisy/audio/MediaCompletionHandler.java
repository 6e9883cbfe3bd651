/*
 * Delivers completion events of a MediaAudioPlayer to its listener on the handler's thread.
 * postCompletion packs the range end into a message, and handleMessage clears busy and calls
 * onCompletion with stoppedByUser set to false.
 */
package com.draletro.mobile.daisy.audio;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class MediaCompletionHandler extends Handler {
    final MediaAudioPlayer player;

    MediaCompletionHandler(MediaAudioPlayer player) {
        this.player = player;
    }

    @Override
    public final void handleMessage(Message msg) {
        // With no listener set, the message is dropped and busy is left as it is.
        if (player.listener != null) {
            long endTimeMs = msg.getData().getLong("endtimems");
            boolean stoppedByUser = msg.getData().getBoolean("stoppedbyuser");

            player.busy = false;
            player.listener.onCompletion(stoppedByUser);
            Log.w("DaisyStreamer", String.format("Completion (%d) stop = %b", endTimeMs, stoppedByUser));
        }
    }

    public final void postCompletion(long endTimeMs) {
        Log.d("AndroidAudioPlayer", String.format("Completion event: %d", endTimeMs));
        // A new Message has what set to 0, so this drops any completion still queued and keeps at
        // most one pending at a time.
        removeMessages(0);          //remove any existing completion messages first
        Message msg = new Message();

        Bundle data = new Bundle();
        data.putLong("endtimems", endTimeMs);
        data.putBoolean("stoppedbyuser", false);
        msg.setData(data);
        sendMessage(msg);
    }

    public final void cancelCompletion() {
        removeMessages(0);
    }
}
