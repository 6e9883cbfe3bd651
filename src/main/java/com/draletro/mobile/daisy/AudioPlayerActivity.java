/*
 * Plays a book's audio one timed section at a time, driven by the reader engine built in onCreate.
 * playSection turns the first TimeRange of a segment list into a file path and a range, creates
 * the player on first use and seeks it. onCompletion then asks for the next segments, so sections
 * chain until the engine runs out or a section fails. Buttons and spoken commands both go through
 * onSpeechResult. The bookmark with index 0 holds the resume point: onPause may write it, and
 * startPlayback seeks to it when no player exists.
 */
package com.draletro.mobile.daisy;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.draletro.mobile.daisy.audio.AMRwbpAudioPlayer;
import com.draletro.mobile.daisy.audio.AudioException;
import com.draletro.mobile.daisy.audio.AudioPlayer;
import com.draletro.mobile.daisy.audio.MediaAudioPlayer;
import com.draletro.mobile.daisy.audio.PlaybackSpeed;
import com.draletro.mobile.daisy.audio.PlayerListener;
import com.draletro.mobile.daisy.navigation.IdRef;
import com.draletro.mobile.daisy.navigation.NavLeaf;
import com.draletro.mobile.daisy.navigation.TimeRange;
import com.draletro.mobile.daisy.book.reader.BookLoader;
import com.draletro.mobile.daisy.c.a.database.BookDatabase;
import com.draletro.mobile.daisy.c.a.database.BookRecord;
import com.draletro.mobile.daisy.c.a.database.BookSource;
import com.draletro.mobile.daisy.c.a.database.PageEntry;
import com.draletro.mobile.daisy.exception.ItemsUnavailableException;
import com.draletro.mobile.daisy.exception.NoNextException;
import com.draletro.mobile.daisy.exception.NoPreviousException;
import com.draletro.mobile.daisy.exception.NoSuchPageException;
import com.draletro.mobile.daisy.exception.ValidationException;
import com.draletro.mobile.daisy.c.a.smil.LegacyPackage;
import com.draletro.mobile.daisy.security.encryption.Decryptor;
import com.draletro.mobile.daisy.security.encryption.MissingEntryException;
import com.draletro.mobile.daisy.settings.TextSettingsActivity;

import java.util.List;

public class AudioPlayerActivity extends AbstractReaderActivity implements OnClickListener, OnSeekBarChangeListener, PlayerListener {
	/**
	 * animates the speaking icon.
	 */
	private AnimationDrawable animation;

	/**
	 * Audio decryptor taken from the book reader in onCreate; it is passed to every load call and
	 * to the encrypted player.
	 */
	private Decryptor nlsSource;

	private DoubleProgressBar progressBar;

	/**
	 * Created by playSection for the first section and reused for later ones. It is set back to
	 * null in onDestroy, and in onStop when background play is off, so the next start builds a new
	 * one.
	 */
	private AudioPlayer player = null;
	/**
	 * Begin and end of the section now playing, in the player's position units; onPosition scales
	 * positions against this range.
	 */
	private long sectionStart = 0;
	private long sectionEnd = 0;
	/**
	 * Set when the activity stops or is destroyed; playCurrentSection does nothing while it is
	 * set, and startPlayback clears it.
	 */
	private boolean stopped = false;
	/**
	 * Whether the player was already paused when the activity last paused; onScreenOff restarts
	 * playback only if it was not.
	 */
	private boolean pausedOnLeave = false;

	/** Called when the activity is first created. */

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The audio controls are inflated and added into the shared reader content area, filling
		// it.
		final View layout = inflater.inflate(LayoutIds.audioPlayer, null);
		layout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		((ViewGroup) findViewById(ViewIds.readerContent)).addView(layout);

		final ImageView speakingIcon = (ImageView) findViewById(ViewIds.speakingIcon);
		progressBar = (DoubleProgressBar) findViewById(ViewIds.audioProgress);

		/* Start animation of icon. */
		progressBar.setMax(100);
		// The icon's background must be an AnimationDrawable; it is handed to a runnable posted on
		// the icon rather than started directly here.
		animation = (AnimationDrawable) speakingIcon.getBackground();
		speakingIcon.post(new AnimationStarter(this, animation));

		final SeekBar seekBar = (SeekBar) findViewById(ViewIds.speedSeekBar);
		// The seek bar's position is used as an index into PlaybackSpeed.values().
		seekBar.setOnSeekBarChangeListener(this);

		final Bundle bundle = getIntent().getExtras();
		// The BookID extra is required; it keys both the book record and its bookmarks.
		bookId = bundle.getString("BookID");

		try {
			final BookDatabase db = new BookDatabase(this);
			final BookRecord bookRecord = db.getBookByTextId(bookId);
			speechEngine = new BookLoader(bookRecord.getRootPath(), bookRecord.getSource(), db, false);
			// Speed controls are shown only for NLS books, whose encrypted player is the one built
			// with a speed.
			if (bookRecord.getSource() == BookSource.NLS) {
				((LinearLayout) findViewById(ViewIds.speedPanel)).setVisibility(View.VISIBLE);
			} else {
				((LinearLayout) findViewById(ViewIds.speedPanel)).setVisibility(View.GONE);
			}
			if (speechEngine.isValid()) {
				// For a valid book the decryptor comes from the book cast to LegacyPackage; an
				// invalid book leaves nlsSource null.
				nlsSource = ((LegacyPackage) (speechEngine.getBook())).getReader().getAudioDecryptor();
			}
		} catch (final ValidationException e) {
			// Each load failure shows a message and closes the activity, since no usable engine
			// exists.
			Toast.makeText(this, "Error loading book.", Toast.LENGTH_SHORT).show();
			finish();
		} catch (final NoSuchPageException e) {
			Toast.makeText(this, "Error loading book.", Toast.LENGTH_SHORT).show();
			finish();
		} catch (final MissingEntryException e) {
			Toast.makeText(this, "Error decrypting audio book.", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Starts or resumes audio each time the activity becomes visible.
		startPlayback();

	}

	private void startPlayback() {

		stopped = false;

		// No player means a fresh start: resume from the index-0 bookmark if one exists, otherwise
		// play the engine's next timed section.
		if (player == null) {
			final BookDatabase db = new BookDatabase(this);
			final List<PageEntry> list = db.getBookmarks(bookId);
			db.close();
			PageEntry initialBookmark = null;
			for (final PageEntry entry : list) {
				// Index 0 is the resume point written by onPause; numbered bookmark slots start at
				// 1.
				if (entry.getIndex() == 0) {
					initialBookmark = entry;
					break;
				}
			}

			if (initialBookmark != null) {
				seekToPosition(initialBookmark);
			} else {
				try {
					playCurrentSection();
				} catch (final AudioException e) {
					Toast.makeText(this, "Error playing book.", Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			// A player kept because onStop did not drop it simply resumes.
			player.resume();
		}
	}

	@Override
	protected final void onScreenOff() {
		super.onScreenOff();
		// Screen-off restarts audio unless the user had paused it before leaving.
		if (!pausedOnLeave) {
			startPlayback();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("DaisyStreamer", "AudioPlayerActivity: Destroy ");
		// Marking stopped keeps a late onCompletion from chaining into another section.
		this.stopped = true;
		if (player != null) {
			player.stop();
		}
		player = null;
		if (speechEngine != null) {

			// The book's SMIL database is closed before the engine itself.
			if (speechEngine.getBook() != null) {
				if (speechEngine.getBook().getSmilDatabase() != null) {
					speechEngine.getBook().getSmilDatabase().close();
				}
			}
			speechEngine.close();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// When the superclass reports paused, nothing is recorded or saved here.
		if (!isPaused()) {

			if (player != null) {
				pausedOnLeave = player.isPaused();
			}
			
			// With background play off, the position is saved as the index-0 bookmark, so the next
			// start, which builds a new player after onStop, resumes here.
			if (!TextSettingsActivity.isBackgroundPlayEnabled(this)) {
				Log.d("DaisyStreamer", "AudioPlayerActivity: Pause & ");
				if (player != null) {
					final long pos = player.getPosition();
					final BookDatabase db = new BookDatabase(this);

					// Index 0, no title, the engine's current file and position, the player's
					// audio offset and a text offset of 0.
					final PageEntry pageEntry = new PageEntry(bookId, 0, "", speechEngine.getCurrentFileName(), speechEngine.getCurrentPosition(), pos, 0);
					db.saveBookmark(pageEntry);

					db.close();
				}
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Same conditions as onPause: with background play on, audio keeps going after the
		// activity leaves the screen.
		if (!isPaused() && !TextSettingsActivity.isBackgroundPlayEnabled(this)) {
			Log.d("DaisyStreamer", "AudioPlayerActivity: Stop & ");
			this.stopped = true;
			if (player != null) {
				player.stop();
			}
			player = null;
		}
	}

	@Override
	public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
		// progress must stay within PlaybackSpeed.values(). With no player yet, the choice is only
		// shown; the encrypted player reads the seek bar when it is built.
		final PlaybackSpeed speed = PlaybackSpeed.values()[progress];
		if (player != null) {
			player.setSpeed(speed);
		}

		final TextView speedText = (TextView) findViewById(ViewIds.speedText);
		speedText.setText(speed.toString());
	}

	@Override
	public void onStartTrackingTouch(final SeekBar seekBar) {
		// do nothing
	}

	@Override
	public void onStopTrackingTouch(final SeekBar seekBar) {
		// do nothing
	}

	@Override
	public void onClick(final View v) {
		v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

		ReaderAction command = ReaderAction.UNKNOWN;

		if (v.getId() == ViewIds.jumpBackwardButton) {
			command = ReaderAction.JUMP_BACKWARD;
		} else if (v.getId() == ViewIds.jumpForwardButton) {
			command = ReaderAction.JUMP_FORWARD;
		} else if (v.getId() == ViewIds.pauseResumeButton) {
			command = ReaderAction.PAUSE_RESUME;
		} else if (v.getId() == ViewIds.sectionPrevButton) {
			command = ReaderAction.SECTION_PREV;
		} else if (v.getId() == ViewIds.sectionNextButton) {
			command = ReaderAction.SECTION_NEXT;
		}

		// Unmatched views are ignored; matched ones take the same path as spoken commands.
		if (command != ReaderAction.UNKNOWN) {
			onSpeechResult(command);
		}
	}

	@Override
	public final void onResult(final boolean result) {
		super.onResult(result);
		// The speaking icon animates while result is false and stops when it is true.
		if (result) {
			animation.stop();
		} else {
			animation.start();
		}
	}

	private void playCurrentSection() throws AudioException {
		// Does nothing once stopped. NoNextException at the end of the book is ignored, so
		// playback simply ends.
		if (!stopped) {
			try {
				playSection(findFirstAudioSection(speechEngine.getNextSegments()), 0); // We want the next section
			} catch (final NoNextException e) {
			}
		}
	}

	@Override
	protected final void jumpToSmilLink(final IdRef id) {
		try {
			// Failures here are dropped without any message.
			playSection(findFirstAudioSection(speechEngine.getSegmentsAt(id)), 0);
		} catch (final ItemsUnavailableException e) {
		} catch (final AudioException e) {
		}
	}

	@Override
	protected final void seekToPosition(final PageEntry bookmark) {
		try {
			// Resumes a bookmark: the engine is positioned at the saved SMIL path and stack, and
			// the saved audio offset replaces the section start unless it is 0.
			playSection(findFirstAudioSection(speechEngine.getSegmentsFrom(bookmark.getSmilPath(), bookmark.getSmilStack())), bookmark.getAudioOffset());
		} catch (final ItemsUnavailableException e) {
		} catch (final AudioException e) {
		}
	}

	@Override
	protected final void setPlaybackRate(final float rate) {
	}

	@Override
	protected final float getPercentComplete() {
		float percent = 0;
		if (progressBar != null) {
			// The bar's marker fraction is scaled by 100, so 0.25 reports 25; with no bar the
			// result is 0.
			percent = progressBar.getProgressFraction() * 100;
		}
		return percent;

	}

	@Override
	protected final void stopPlayback() {
		if (player != null) {
			player.resume();
		}
	}

	@Override
	protected final void refreshView() {
		// do nothing
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(ResourceIds.panelLayoutId, menu);
		return true;
	}

	/**
	 * Pauses when the menu opens. The menu is also prepared, without opening, as soon as the
	 * action bar shows, so the pause can't go in onPrepareOptionsMenu.
	 */
	@Override
	public boolean onMenuOpened(final int featureId, final Menu menu) {
		if (player != null) {
			player.pause();
		}

		return super.onMenuOpened(featureId, menu);
	}

	/**
	 * Returns the first TimeRange in the list, or null for an empty list or one with no timed
	 * audio; playSection ignores null.
	 */
	private static TimeRange findFirstAudioSection(final List<NavLeaf> items) {
		TimeRange range = null;

		for (final NavLeaf item : items) {
			if (item instanceof TimeRange) {
				range = (TimeRange) item;
				break;
			}
		}

		return range;
	}

	private void playSectionList(final List<NavLeaf> items, final long offset) throws AudioException {
		playSection(findFirstAudioSection(items), offset);
	}

	private void playSection(final TimeRange section, final long offset) throws AudioException {
		if (section != null) {
			// Base directory plus the section's target path; it is used both to build the player
			// and for each load.
			final String url = speechEngine.getBook().getBaseDir() + section.getTarget().getPath();

			if (player == null) {
				// NLS books get the decrypting player, started at the speed now on the seek bar;
				// other sources use the plain media player.
				if (speechEngine.getBook().getBookSource() == BookSource.NLS) {
					// Set up encrypted player.
					final Decryptor urlData = nlsSource;
					final SeekBar box = (SeekBar) (findViewById(ViewIds.speedSeekBar));
					final PlaybackSpeed speed = PlaybackSpeed.values()[box.getProgress()];

					player = new AMRwbpAudioPlayer(url, urlData,

					speed);
				} else {
					// Set up unencrypted player.
					player = new MediaAudioPlayer(url);
				}

				// The activity receives position and completion events through these callbacks.
				player.setListener(this);
				player.setPauseCallback(this);
				System.out.println("uninitialized audio");
			}

			// Every section is loaded here, including the first one right after the player is
			// built.
			player.load(url, nlsSource);
			Log.d("AudioPlayerActivity", "Percent Complete: " + section.getDuration());
			progressBar.setProgressFraction(section.getDuration());
			((TextView) findViewById(ViewIds.sectionInfo)).setText(section.getTarget().getPath() + " | " + section.getType() + " | "
					+ Long.toString(section.getBegin()) + " : " + Long.toString(section.getEnd()));
			// A nonzero offset starts mid-section, as for bookmarks and jumps; in both cases the
			// section's end is passed as the stop point.
			if (offset != 0) {
				player.seek2(offset, section.getEnd());
			} else {
				player.seek2(section.getBegin(), section.getEnd());
			}
			// Recorded so onPosition can scale positions against this section.
			this.sectionStart = section.getBegin();
			this.sectionEnd = section.getEnd();
		}
	}

	// Handling of PlayerListener events:

	/**
	 * Proceeds to the next section unless playback ended with an error.
	 * 
	 * @param isError
	 *            true if the audio ended because of an error.
	 */
	@Override
	public final void onCompletion(final boolean isError) {
		if (!isError) {
			try {
				playCurrentSection();
			} catch (final AudioException e) {
				// Problem playing the current section, ignore
			}
		}
	}

	@Override
	public final void onPosition(final long position) {
		// A zero-length section would divide by zero, so it is skipped. Example: start 1000, end
		// 5000 and position 3000 give 0.5 and a bar value of 50.
		if (sectionEnd - sectionStart != 0) {
			final double percent = (double) (position - sectionStart) / (sectionEnd - sectionStart);
			progressBar.setProgress((int) (percent * 100));
		}
	}

	@Override
	public final void onSpeechResult(final ReaderAction command) {
		try {
			if (command == ReaderAction.JUMP_BACKWARD) {
				if (player != null) {
					player.pause();
					final long offset = 30000;
					long position = player.getPosition();
					long skip = offset;
					try {
						TimeRange current = findFirstAudioSection(speechEngine.getCurrentSegments());
						if (current == null) {
							throw new ItemsUnavailableException("");
						}

						// Steps back a section at a time while the target falls at or before the
						// section start, taking off the part of the skip used up. Example:
						// position 10000 in a section beginning at 0 leaves 20000; a previous
						// section 25000 to 40000 uses 15000, leaving 5000; a section 60000 to
						// 90000 then plays from 85000.
						while (position - skip <= current.getBegin()) {
							skip -= position - current.getBegin();

							current = null;
							// Keeps asking for previous segments until one holds a TimeRange;
							// NoPreviousException from the engine ends the jump.
							while (current == null) {
								current = findFirstAudioSection(speechEngine.getPreviousSegments());

							}

							position = current.getEnd();
						}

						playSection(current, position - skip);
					} catch (final NoPreviousException e) {
						// We are already at the beginning.
					} catch (final ItemsUnavailableException e) {

						// There is nothing to play.
					} catch (final AudioException e) {
						// Playback is resumed below.
					}

					// Resumes after the jump or after any caught failure, so the pause above does
					// not stick.
					player.resume();
				}
			} else if (command == ReaderAction.JUMP_FORWARD) {
				if (player != null) {

					player.pause();
					final long offset = 30000;
					long position = player.getPosition();
					long skip = offset;
					try {
						TimeRange current = findFirstAudioSection(speechEngine.getCurrentSegments());
						if (current == null) {
							throw new ItemsUnavailableException("");
						}

						// Forward counterpart. Example: position 20000 in a section ending at
						// 40000 uses 20000 of the 30000 skip; a next section 0 to 60000 then plays
						// from 10000.
						while (position + skip >= current.getEnd()) {
							skip -= current.getEnd() - position;
							current = null;
							while (current == null) {
								current = findFirstAudioSection(speechEngine.getNextSegments());

							}
							position = current.getBegin();
						}

						playSection(current, position + skip);
					} catch (final NoNextException e) {
						// We are already at the end.
					} catch (final ItemsUnavailableException e) {
						// There is nothing to play.
					} catch (final AudioException e) {
						// Playback is resumed below.
					}

					player.resume();
				}
			} else if (command == ReaderAction.PAUSE_RESUME) {
				if (player != null) {
					player.togglePause();
				}
			} else if (command == ReaderAction.SECTION_NEXT) {
				// Advances to the next section without pausing first.
				playCurrentSection();
			} else if (command == ReaderAction.SECTION_PREV) {
				if (player != null) {
					player.pause();
				}
				if (!stopped) {
					try {
						playSectionList(speechEngine.getPreviousSegments(), 0);
					} catch (final NoPreviousException e) {
						// We are already at the beginning.
					}
					// Plays on, as after a jump; the seek alone leaves the paused player paused.
					if (player != null) {
						player.resume();
					}
				}

			} else if (command == ReaderAction.LOAD_BOOKMARK) {
				if (player != null) {
					player.pause();

					// Opens bookmark options with the current file, position and audio offset; the
					// text offset is 0 for audio.
					showBookmarkOptions("", speechEngine.getCurrentFileName(), speechEngine.getCurrentPosition().toString(), player.getPosition(), 0);
				}
			} else if (command == ReaderAction.NAVIGATION) {
				if (player != null) {
					player.pause();
				}
				// Audio stays paused while navigation opens.
				openNavigation();
			}
		} catch (final AudioException e) {
			System.out.println("Error with audio");
		}
	}
}
