/*
 * Maps the speed seek bar's progress to a PlaybackSpeed constant by ordinal and applies it to the
 * activity's player when one is loaded. It then shows the constant's multiplier followed by "x" in
 * the speed text view.
 */
package com.draletro.mobile.daisy.audio.test;

import android.widget.SeekBar;
import android.widget.TextView;

import com.draletro.mobile.daisy.ViewIds;
import com.draletro.mobile.daisy.audio.PlaybackSpeed;

final class SpeedSeekListener implements SeekBar.OnSeekBarChangeListener {

	final NativeNLSAudioTestActivity activity;

	SpeedSeekListener(final NativeNLSAudioTestActivity audioTestActivity) {
		activity = audioTestActivity;
	}

	@Override
	public final void onStopTrackingTouch(final SeekBar seekBar) {

	}

	@Override
	public final void onStartTrackingTouch(final SeekBar seekBar) {
	}

	@Override
	public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
		final int rate = progress;
		// Progress 0 picks the first constant. A progress beyond the last ordinal would throw.
		final PlaybackSpeed playbackSpeed = PlaybackSpeed.values()[rate];
		if (this.activity.player != null) {
			this.activity.player.setSpeed(playbackSpeed);
		}
		((TextView) this.activity.findViewById(ViewIds.speed_text)).setText(Double.toString(playbackSpeed.getMultiplier()) + "x");
	}
}
