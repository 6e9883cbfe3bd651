package com.draletro.mobile.daisy.audio;

/**
 * Reports position every 100 ms and posts completion past the range end.
 */
final class PositionThread extends Thread {
    final MediaAudioPlayer player;

    public PositionThread(MediaAudioPlayer player) {
        this.player = player;
    }

    @Override
    public final void run() {
        while (!player.released) {
        	int pos = player.mediaPlayer.getCurrentPosition();
            // Positions are reported once a listener is set; the player's constructor starts this
            // thread before its caller can set one, so a missing listener must not end the thread.
            if (player.listener != null) player.listener.onPosition(pos);
            //Raise completion event
            if (!player.released && player.mediaPlayer.isPlaying() && pos > player.rangeEndMs && player.rangeEndMs != -1 && player.nextStartMs == -1 && !player.busy) {
            	// Posted again on every tick past the end; the handler keeps only the latest.
            	player.completionHandler.postCompletion(player.rangeEndMs);
            }

            try { Thread.sleep(100);} catch (InterruptedException e) { }
        }
    }
}
