package com.draletro.mobile.daisy.audio;

import android.media.AudioTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Robolectric's AudioTrack takes no short samples; this one takes them and keeps every sample
 * written, in order, so tests can see what the NLS player played.
 */
@Implements(AudioTrack.class)
public class ShadowPcmAudioTrack extends ShadowAudioTrack {
	private static short[] samples = new short[0];
	private static int count = 0;

	@Implementation
	protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
		synchronized (ShadowPcmAudioTrack.class) {
			if (count + size > samples.length) samples = Arrays.copyOf(samples, Math.max(2 * samples.length, count + size));
			System.arraycopy(data, offset, samples, count, size);
			count += size;
		}
		return size;
	}

	public static synchronized short[] written() {
		return Arrays.copyOf(samples, count);
	}

	/** Forgets what was written; the samples are shared by all tests of a run. */
	public static synchronized void reset() {
		samples = new short[0];
		count = 0;
	}

	/** Sample i of the plain PCM files the tests play: a slow ramp, so every position differs. */
	public static short sample(int i) {
		return (short) (i / 4);
	}

	/** Writes ms milliseconds of that ramp as 16-bit little-endian mono PCM at 44100 Hz. */
	public static File writePcm(File file, int ms) throws IOException {
		int n = ms * 441 / 10;
		byte[] bytes = new byte[2 * n];
		for (int i = 0; i < n; i++) {
			bytes[2 * i] = (byte) sample(i);
			bytes[2 * i + 1] = (byte) (sample(i) >> 8);
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(bytes);
		}
		return file;
	}
}
