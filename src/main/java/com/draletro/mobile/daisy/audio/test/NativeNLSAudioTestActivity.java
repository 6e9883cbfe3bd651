/*
 * Test screen for AMRwbpAudioPlayer that sends every button click through one onClick and branches
 * on the view id. The shared player field links the steps: Load creates it from input.3gp and
 * registers this activity as its listener, Play applies a speed and seeks, Pause toggles, Position
 * shows the current time, and Stop stops it and clears it. SpeedSeekListener reads the same field.
 * Load must come first, because every other branch does nothing to the player while it is null.
 */
package com.draletro.mobile.daisy.audio.test;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.draletro.mobile.daisy.LayoutIds;
import com.draletro.mobile.daisy.ViewIds;
import com.draletro.mobile.daisy.audio.AMRwbpAudioPlayer;
import com.draletro.mobile.daisy.audio.MissingFileException;
import com.draletro.mobile.daisy.audio.PlaybackSpeed;
import com.draletro.mobile.daisy.audio.PlaybackState;
import com.draletro.mobile.daisy.audio.PlayerListener;

import java.io.File;

public class NativeNLSAudioTestActivity extends Activity implements View.OnClickListener, PlayerListener {

	private Button loadButton;
	private TextView statusText;
	private EditText offsetInput;
	private EditText lengthInput;

	private AnimationDrawable spinnerAnimation;

	/**
	 * Null until Load succeeds, and null again after Stop. It is package-private so
	 * SpeedSeekListener can change its speed, and every use checks it for null first.
	 */
	AMRwbpAudioPlayer player = null;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.audio_test);
		Toast.makeText(this, "on Create!", Toast.LENGTH_LONG).show();
		this.loadButton = (Button) this.findViewById(ViewIds.play_button);
		statusText = (TextView) this.findViewById(ViewIds.status_text);
		this.offsetInput = (EditText) this.findViewById(ViewIds.offset_input);
		this.lengthInput = (EditText) this.findViewById(ViewIds.length_input);
		final ImageView spinner = (ImageView) this.findViewById(ViewIds.spinner);
		// The cast assumes the spinner's drawable is an AnimationDrawable. Only the position
		// button starts the animation.
		spinnerAnimation = (AnimationDrawable) spinner.getDrawable();

		// The loadButton field holds the play_button view, so this line registers Play. All six
		// buttons share this click handler.
		this.loadButton.setOnClickListener(this);
		((Button) this.findViewById(ViewIds.stop_button)).setOnClickListener(this);
		((Button) this.findViewById(ViewIds.pause_button)).setOnClickListener(this);
		((Button) this.findViewById(ViewIds.load_button)).setOnClickListener(this);
		((Button) this.findViewById(ViewIds.unload_button)).setOnClickListener(this);
		((Button) this.findViewById(ViewIds.position_button)).setOnClickListener(this);

		((SeekBar) findViewById(ViewIds.speed_seek_bar)).setOnSeekBarChangeListener(new SpeedSeekListener(this));
	}

	@Override
	public void onClick(final View v) {

		if (v.getId() == ViewIds.play_button) {

			if (player != null) {
				// Apply the selected speed, then seek to the entered offset and length
				final PlaybackSpeed playbackSpeed = PlaybackSpeed.values()[((SeekBar) findViewById(ViewIds.speed_seek_bar))
						.getProgress()];
				player.setSpeed(playbackSpeed);

				// Both fields must hold integers; an empty or non-numeric entry is reported.
				try {
					// The speed is applied before parsing. With offset "1500" and an empty length,
					// parseInt throws, the status text shows the hint, no seek happens, and the
					// new speed still stands.
					player.seek2(Integer.parseInt(offsetInput.getText().toString()), Integer.parseInt(lengthInput.getText()
							.toString()));
				} catch (final NumberFormatException ex) {
					statusText.setText("Enter the offset and length in ms.");
				}
			}

		} else
		// Stop
			if (v.getId() == ViewIds.stop_button) {
				if (player != null) {
					player.stop();
				}
				// Clearing the field lets the next Load build a new player. Pressing Stop with no
				// player loaded is harmless.
				player = null;
			} else
			// Pause, Resume
				if (v.getId() == ViewIds.pause_button) {
					if (player != null) {
						// A player in any state other than paused or playing is left as it is.
						if (player.getState() == PlaybackState.PLAYBACK_PAUSED) {
							player.resume();
						} else if (player.getState() == PlaybackState.PLAYBACK_PLAYING) {
							player.pause();
						}
					}
				} else
				// Load
					if (v.getId() == ViewIds.load_button) {
						// A second Load while a player exists does nothing. If the file is
						// missing, player stays null.
						if (player == null) {
							try {
								// input.3gp at the top of external storage (/sdcard on a device).
								player = new AMRwbpAudioPlayer(new File(Environment.getExternalStorageDirectory(), "input.3gp").getPath());
								// Registering the listener routes onPosition and onCompletion
								// callbacks to this activity.
								player.setListener(this);
							} catch (final MissingFileException ex) {
								statusText.setText("Error opening file.");
							}
						}
					} else
					// Unload: nothing to do
						if (v.getId() == ViewIds.unload_button) {
						} else if (v.getId() == ViewIds.position_button) {
							// Update position
							if (player != null) {
								statusText.setText(player.getPosition() + "ms");
							}
							// The spinner starts even when no player is loaded.
							spinnerAnimation.start();
						}
	}

	/**
	 * Position updates from the player are ignored.
	 */
	@Override
	public final void onPosition(final long positionMillis) {

	}

	@Override
	public final void onCompletion(final boolean error) {
		// The same text is shown whether or not error is set.
		statusText.setText("Audio finished Callback (it works)");
	}
}
