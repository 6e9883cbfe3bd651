/*
 * Drives the audio player activity under Robolectric against the DAISY 2.02 sample book, whose
 * SMIL clip times are rescaled so that positions land on round numbers. Each test imports the book
 * into the library database and opens it through the library screen. It then moves the main
 * looper's clock with advance and polls with await until the player reaches the expected clip,
 * position or progress. The MediaPlayer is reached through the activity's private fields, while
 * the NLS test checks the samples that ShadowPcmAudioTrack records instead.
 */
package com.draletro.mobile.daisy;

import static com.draletro.mobile.daisy.LibraryBooks.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.draletro.mobile.daisy.audio.AMRwbpAudioPlayer;
import com.draletro.mobile.daisy.audio.PlaybackSpeed;
import com.draletro.mobile.daisy.audio.ShadowPcmAudioTrack;
import com.draletro.mobile.daisy.c.a.database.BookDatabase;
import com.draletro.mobile.daisy.c.a.database.BookSource;
import com.draletro.mobile.daisy.c.a.database.PageEntry;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPcmAudioTrack.class)
public class AudioPlayerActivityTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/** The DAISY 2.02 sample, with its clips made `scale` times longer, imported and opened as audio. */
	private Intent openBook(int scale, boolean eyesFree) throws Exception {
		File folder = SampleBooks.copy("daisy202", temp.newFolder());
		for (String smil : new String[] {"s1.smil", "s2.smil"}) {
			// The 2.000s times are rewritten before the 1.000s ones. In the other order, scale 2
			// would turn npt=1.000s into npt=2.000s, and the next edit would raise it again to
			// 4.000s. With scale 40, the two clips of each file become 0-40 s and 40-80 s.
			LibraryBooks.edit(new File(folder, smil), "npt=2.000s", "npt=" + 2 * scale + ".000s");
			LibraryBooks.edit(new File(folder, smil), "npt=1.000s", "npt=" + scale + ".000s");
		}
		LibraryBooks.importBook(folder, BookSource.MANUAL);
		// Robolectric's MediaPlayer shadow is given the file's length, 2000 * scale ms, which is
		// the end of the last clip, and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(folder.getPath() + "/a1.mp3"), new ShadowMediaPlayer.MediaInfo(2000 * scale, 0));
		// Choice 0 is passed for the text-or-audio dialog, if it shows; the returned intent is the
		// one that starts the reader.
		return LibraryBooks.openFromLibrary(0, eyesFree);
	}

	private static String sectionInfo(AudioPlayerActivity activity) {
		return ((TextView) activity.findViewById(ViewIds.sectionInfo)).getText().toString();
	}

	private static MediaPlayer media(AudioPlayerActivity activity) {
		// Reads the activity's private player field by reflection, then that object's mediaPlayer
		// field.
		return ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "player"), "mediaPlayer");
	}

	private static void advance(long ms) {
		// Moves Robolectric's main looper clock forward by ms and runs every task that falls due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void playsEachClipInTurnAndResumesWhereItWasLeft() throws Exception {
		Intent intent = openBook(1, false);
		assertEquals(AudioPlayerActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<AudioPlayerActivity> controller = Robolectric.buildActivity(AudioPlayerActivity.class, intent).setup();
		AudioPlayerActivity activity = controller.get();
		DoubleProgressBar progress = (DoubleProgressBar) activity.findViewById(ViewIds.audioProgress);
		// sectionInfo reads file | clip id | clip begin : clip end, so a1 is the first clip, from
		// 0 to 1000 ms.
		await(() -> media(activity).isPlaying());
		assertEquals("a1.mp3 | a1 | 0 : 1000", sectionInfo(activity));

		advance(600);
		// The progress bar counts the share of the current clip: 600 ms into the 1000 ms clip a1
		// gives 60.
		await(() -> progress.getProgress() == 60);
		advance(500);
		await(() -> sectionInfo(activity).equals("a1.mp3 | a2 | 1000 : 2000"));
		assertTrue(media(activity).isPlaying());
		// 1100 ms in total is 100 ms into a2 (1000-2000), which gives 10.
		await(() -> progress.getProgress() == 10);

		// Tearing the activity down stores the resume point, which is read back as the book's
		// first bookmark.
		controller.pause().stop().destroy();
		BookDatabase db = new BookDatabase(RuntimeEnvironment.getApplication());
		PageEntry resume = (PageEntry) ((List<?>) db.getBookmarks(intent.getStringExtra("BookID"))).get(0);
		db.close();
		assertEquals(0, resume.getIndex());
		assertEquals("s1.smil", resume.getSmilPath());
		// The saved offset is the file position, 1100 ms, not the offset within clip a2.
		assertEquals(1100, resume.getAudioOffset());

		AudioPlayerActivity again = Robolectric.buildActivity(AudioPlayerActivity.class, intent).setup().get();
		await(() -> media(again).isPlaying());
		assertEquals("a1.mp3 | a2 | 1000 : 2000", sectionInfo(again));
		int position = media(again).getCurrentPosition();
		// Resuming seeks to the saved 1100 ms and shows the clip that holds it, a2; any position
		// below 1200 is accepted.
		assertTrue("resumed at " + position, position >= 1100 && position < 1200);
	}

	@Test
	public void buttonsKeysAndGesturesMoveThePlayer() throws Exception {
		// Clips of 40 s: s1.smil holds 0-40 s and 40-80 s of the file, and so does s2.smil.
		ActivityController<AudioPlayerActivity> controller = Robolectric.buildActivity(AudioPlayerActivity.class, openBook(40, true)).setup();
		AudioPlayerActivity activity = controller.get();
		await(() -> media(activity).isPlaying());
		// This puts the player 20 s into clip a1 (0-40000).
		advance(20000);

		activity.findViewById(ViewIds.nextButton).performClick();
		// Next moves 30 s forward, from 20000 to 50000, which lies in clip a2; previous then goes
		// back 30 s to 20000 in a1.
		await(() -> media(activity).getCurrentPosition() == 50000 && media(activity).isPlaying());
		assertEquals("a1.mp3 | a2 | 40000 : 80000", sectionInfo(activity));
		activity.findViewById(ViewIds.previousButton).performClick();
		await(() -> media(activity).getCurrentPosition() == 20000 && media(activity).isPlaying());
		assertEquals("a1.mp3 | a1 | 0 : 40000", sectionInfo(activity));
		// The section buttons go to the start of a clip instead: 40000 for a2, and then, after 5 s
		// more (45000), back to 0 for a1.
		activity.findViewById(ViewIds.nextSectionButton).performClick();
		await(() -> media(activity).getCurrentPosition() == 40000);
		assertEquals("a1.mp3 | a2 | 40000 : 80000", sectionInfo(activity));
		advance(5000);
		activity.findViewById(ViewIds.previousSectionButton).performClick();
		await(() -> media(activity).getCurrentPosition() == 0 && media(activity).isPlaying());
		assertEquals("a1.mp3 | a1 | 0 : 40000", sectionInfo(activity));

		activity.findViewById(ViewIds.playPauseButton).performClick();
		assertFalse(media(activity).isPlaying());
		// The camera key resumes play after the button paused it.
		activity.onKeyDown(KeyEvent.KEYCODE_CAMERA, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
		assertTrue(media(activity).isPlaying());

		// Opened in eyes-free mode: a tap pauses, a fling to the left jumps back 30 s.
		long t = SystemClock.uptimeMillis();
		// A down and an up at one point, 50 ms apart, make a tap.
		activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 400, 0));
		activity.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 200, 400, 0));
		assertFalse(media(activity).isPlaying());
		// While paused, the clock moves but the position stays at 0. After the camera key resumes
		// play, 35 s of playing brings it to 35000.
		advance(1000);
		activity.onKeyDown(KeyEvent.KEYCODE_CAMERA, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
		advance(35000);
		t = SystemClock.uptimeMillis();
		// The finger moves from x 400 to 100, a fling to the left, so the player goes back 30 s:
		// 35000 - 30000 = 5000.
		activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 400, 0));
		activity.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 300, 400, 0));
		activity.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 400, 0));
		await(() -> media(activity).getCurrentPosition() == 5000 && media(activity).isPlaying());
		controller.pause().stop().destroy();
	}

	@Test
	public void nlsBookPlaysThroughTheNativePlayerAtTheChosenSpeed() throws Exception {
		// Resets the shadow's recorded output so that written() below counts only this test's
		// samples.
		ShadowPcmAudioTrack.reset();
		File folder = SampleBooks.copy("daisy202", temp.newFolder());
		// Both SMIL files are pointed at a 2000 ms PCM file written by the shadow, instead of
		// a1.mp3, so the same four clips are read from it.
		ShadowPcmAudioTrack.writePcm(new File(folder, "a1.pcm"), 2000);
		LibraryBooks.edit(new File(folder, "s1.smil"), "a1.mp3", "a1.pcm");
		LibraryBooks.edit(new File(folder, "s2.smil"), "a1.mp3", "a1.pcm");
		// The book is imported with the NLS source; the assertion below checks that the activity
		// then plays it with AMRwbpAudioPlayer.
		LibraryBooks.importBook(folder, BookSource.NLS);
		// Only create() runs here, so the speed seek bar is set before start and resume begin
		// playback.
		ActivityController<AudioPlayerActivity> controller = Robolectric.buildActivity(AudioPlayerActivity.class, LibraryBooks.openFromLibrary(0, false)).create();
		AudioPlayerActivity activity = controller.get();
		((SeekBar) activity.findViewById(ViewIds.speedSeekBar)).setProgress(PlaybackSpeed.DOUBLE_SPEED.ordinal());
		assertEquals("2.0x", ((TextView) activity.findViewById(ViewIds.speedText)).getText().toString());
		controller.start().resume().visible();
		assertTrue(ReflectionHelpers.getField(activity, "player") instanceof AMRwbpAudioPlayer);

		// Four clips of 1 s at twice the speed are 4 x 22050 samples; every second one is played.
		await(() -> sectionInfo(activity).startsWith("a1.pcm | a4 |") && ShadowPcmAudioTrack.written().length == 88200);
		short[] played = ShadowPcmAudioTrack.written();
		// Every second sample is dropped, so played[1000] is file sample 2000.
		assertEquals(ShadowPcmAudioTrack.sample(2 * 1000), played[1000]);
		// The second clip starts at file sample 44100 (1 s at 44100 Hz) and at output sample
		// 22050, so output 23050 holds file sample 46100.
		assertEquals(ShadowPcmAudioTrack.sample(44100 + 2 * 1000), played[22050 + 1000]);

		AMRwbpAudioPlayer player = ReflectionHelpers.getField(activity, "player");
		// Play/pause toggles the native player's paused state both ways.
		activity.findViewById(ViewIds.playPauseButton).performClick();
		assertTrue(player.isPaused());
		activity.findViewById(ViewIds.playPauseButton).performClick();
		assertFalse(player.isPaused());
		controller.pause().stop().destroy();
	}
}
