/*
 * Drives the NLS audio test screen under Robolectric with ShadowPcmAudioTrack in place of
 * AudioTrack, so every sample the player writes can be checked afterwards. Each test first writes
 * a 2 s PCM ramp as input.3gp. It then taps the screen's buttons, load before play, and reads back
 * the status text, the activity's player field and the captured samples.
 */
package com.draletro.mobile.daisy.audio.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.draletro.mobile.daisy.ViewIds;
import com.draletro.mobile.daisy.audio.PlaybackSpeed;
import com.draletro.mobile.daisy.audio.PlaybackState;
import com.draletro.mobile.daisy.audio.ShadowPcmAudioTrack;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPcmAudioTrack.class)
public class NativeNLSAudioTestActivityTest {

	/** The screen plays input.3gp from the top of external storage: 2 s of samples. */
	private static void writeInput() throws Exception {
		// The captured samples are static and shared across tests, so they are cleared here or one
		// test's writes would count toward the next.
		ShadowPcmAudioTrack.reset();
		File storage = Environment.getExternalStorageDirectory();
		storage.mkdirs();
		// 2000 ms gives 2000 * 441 / 10 = 88200 ramp samples, enough to cover the offset and
		// length used below.
		ShadowPcmAudioTrack.writePcm(new File(storage, "input.3gp"), 2000);
	}

	@Test
	public void loadsPlaysARangeAtASpeedAndStops() throws Exception {
		writeInput();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NativeNLSAudioTestActivity.class);
		// Fails early with a clear assertion if the manifest does not declare the activity, before
		// it is built.
		assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
		NativeNLSAudioTestActivity activity = Robolectric.buildActivity(NativeNLSAudioTestActivity.class, intent).setup().get();
		TextView status = (TextView) activity.findViewById(ViewIds.status_text);

		activity.findViewById(ViewIds.load_button).performClick();
		// Load must come before play; it is what creates the player that the later checks read.
		assertNotNull(activity.player);
		((SeekBar) activity.findViewById(ViewIds.speed_seek_bar)).setProgress(PlaybackSpeed.ONE_AND_A_HALF_SPEED.ordinal());
		assertEquals("1.5x", ((TextView) activity.findViewById(ViewIds.speed_text)).getText().toString());
		((EditText) activity.findViewById(ViewIds.offset_input)).setText("500");
		((EditText) activity.findViewById(ViewIds.length_input)).setText("1000");
		activity.findViewById(ViewIds.play_button).performClick();
		// Playback reports from another thread, so this polls up to 100 times at 50 ms, about 5 s.
		// It idles the main looper each time so posted status updates get applied.
		for (int i = 0; i < 100 && !status.getText().toString().startsWith("Audio finished"); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("Audio finished Callback (it works)", status.getText().toString());

		// 500 ms to 1000 ms are 25 chunks of 882 samples, played in 14700 samples at 1.5x.
		short[] played = ShadowPcmAudioTrack.written();
		assertEquals(14700, played.length);
		// An offset of 500 ms at 44100 Hz is 500 * 44.1 = 22050 samples in, so the first sample
		// played is ramp sample 22050.
		assertEquals(ShadowPcmAudioTrack.sample(22050), played[0]);
		activity.findViewById(ViewIds.position_button).performClick();
		assertEquals("1000ms", status.getText().toString());

		// The pause button toggles: the first tap pauses and a second tap resumes.
		activity.findViewById(ViewIds.pause_button).performClick();
		assertEquals(PlaybackState.PLAYBACK_PAUSED, activity.player.getState());
		activity.findViewById(ViewIds.pause_button).performClick();
		assertEquals(PlaybackState.PLAYBACK_PLAYING, activity.player.getState());
		activity.findViewById(ViewIds.stop_button).performClick();
		// Stop releases the player and sets the field to null.
		assertNull(activity.player);
	}

	@Test
	public void playWithoutAnOffsetAndStopAtOnceKeepTheScreenOpen() throws Exception {
		writeInput();
		NativeNLSAudioTestActivity activity = Robolectric.buildActivity(NativeNLSAudioTestActivity.class).setup().get();

		activity.findViewById(ViewIds.load_button).performClick();
		((EditText) activity.findViewById(ViewIds.offset_input)).setText("");
		// With the offset empty, play shows this prompt rather than a playback status.
		activity.findViewById(ViewIds.play_button).performClick();
		assertEquals("Enter the offset and length in ms.", ((TextView) activity.findViewById(ViewIds.status_text)).getText().toString());
		activity.findViewById(ViewIds.stop_button).performClick();
		// Stop still clears the loaded player even though nothing was played.
		assertNull(activity.player);
	}
}
