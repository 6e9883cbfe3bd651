/*
 * Exercises the bookmark screen from both readers. The reader's menu picks save or load; the test
 * starts BookmarkActivity with the intent the reader asked for, then hands its result back as a
 * returning screen would. Slots are read through the list adapter and are edited or deleted
 * through their context menus. The audio test checks the section the player shows, and the text
 * test checks the target of the speech engine's first current segment.
 */
package com.draletro.mobile.daisy;

import static com.draletro.mobile.daisy.LibraryBooks.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.draletro.mobile.daisy.c.a.database.BookSource;
import com.draletro.mobile.daisy.navigation.NavLeaf;

import java.io.File;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BookmarkActivityTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Picks "Save Bookmark" (0) or "Load Bookmark" (1) from the reader's bookmark menu, and opens
	 * the bookmark screen the reader asks for while the reader goes to the background.
	 */
	private static BookmarkActivity openBookmarks(ActivityController<? extends AbstractReaderActivity> reader, int choice) {
		// The menu opens a dialog, and the item picked there decides whether the bookmark screen
		// saves or loads.
		shadowOf(reader.get()).clickMenuItem(ViewIds.bookmarkItem);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
		Intent intent = shadowOf(reader.get()).getNextStartedActivityForResult().intent;
		// The reader is paused and stopped before the bookmark screen starts, in the lifecycle
		// order of one screen covering another; back reverses it.
		reader.pause().stop();
		return Robolectric.buildActivity(BookmarkActivity.class, intent).setup().get();
	}

	/** The reader comes back to the front with the bookmark screen's result. */
	private static void back(ActivityController<? extends AbstractReaderActivity> reader, BookmarkActivity bookmarks) {
		reader.restart();
		// Delivers the finished screen's result code and intent between restart and resume, as a
		// real return would.
		shadowOf(reader.get()).receiveResult(new Intent(reader.get(), BookmarkActivity.class), shadowOf(bookmarks).getResultCode(), shadowOf(bookmarks).getResultIntent());
		reader.resume();
	}

	private static String slot(BookmarkActivity bookmarks, int position) {
		ListView list = bookmarks.getListView();
		// The row is built fresh from the adapter, so it shows the data at call time. A slot
		// without a note reads as its number followed by a space.
		android.view.ViewGroup row = (android.view.ViewGroup) list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(ViewIds.slotNumber)).getText() + " " + ((TextView) row.findViewById(ViewIds.slotNote)).getText();
	}

	/** Long-presses a slot and picks an item of its context menu. */
	private static void contextMenu(BookmarkActivity bookmarks, int position, String item) {
		ListView list = bookmarks.getListView();
		list.setSelection(position);
		// Idling lets the list lay out after setSelection, so the row is among its children.
		shadowOf(Looper.getMainLooper()).idle();
		// ListView holds children only for visible rows, so the child index is the position minus
		// the first visible position.
		list.showContextMenuForChild(list.getChildAt(position - list.getFirstVisiblePosition()));
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < menu.getListView().getCount(); i++) {
			// Items are matched by their text; if none matches, nothing is clicked.
			if (menu.getListView().getItemAtPosition(i).toString().equals(item)) shadowOf(menu).clickOnItem(i);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void audioPlayerSavesLoadsEditsAndDeletes() throws Exception {
		File folder = SampleBooks.copy("daisy202", temp.newFolder());
		LibraryBooks.importBook(folder, BookSource.MANUAL);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(folder.getPath() + "/a1.mp3"), new ShadowMediaPlayer.MediaInfo(2000, 0));
		ActivityController<AudioPlayerActivity> reader = Robolectric.buildActivity(AudioPlayerActivity.class, LibraryBooks.openFromLibrary(0, false)).setup();
		TextView section = (TextView) reader.get().findViewById(ViewIds.sectionInfo);
		// The clock moves on only once the clip is playing.
		await(() -> {
			// The player and its media player may still be null while the activity starts, so both
			// are checked.
			Object player = ReflectionHelpers.getField(reader.get(), "player");
			Object media = player == null ? null : ReflectionHelpers.getField(player, "mediaPlayer");
			return media != null && ((android.media.MediaPlayer) media).isPlaying();
		});
		// 1300 ms lands in clip a2 (1000-2000).
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
		await(() -> section.getText().toString().equals("a1.mp3 | a2 | 1000 : 2000"));

		// Save: ten slots and "More Bookmarks..." for five more; the bookmark goes into slot 12.
		BookmarkActivity save = openBookmarks(reader, 0);
		assertEquals(11, save.getListView().getCount());
		// Row 10 is More Bookmarks..., and clicking it grows the list to 16 rows. Row 11 is slot
		// 12, and saving there finishes the screen.
		shadowOf(save.getListView()).performItemClick(10);
		assertEquals(16, save.getListView().getCount());
		shadowOf(save.getListView()).performItemClick(11);
		assertEquals(true, save.isFinishing());
		back(reader, save);

		// Moves the player on one section, to a3 at the start of s2.smil, so that loading can be
		// seen to bring it back.
		reader.get().onSpeechResult(ReaderAction.SECTION_NEXT);
		await(() -> section.getText().toString().equals("a1.mp3 | a3 | 0 : 1000"));

		// Load: the note is edited first, then the slot is chosen and the player goes back there.
		BookmarkActivity load = openBookmarks(reader, 1);
		// The load screen lists all 15 slots at once.
		assertEquals(15, load.getListView().getCount());
		contextMenu(load, 11, "Edit this note");
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) edit.findViewById(ViewIds.noteText)).setText("Part A");
		edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the dialog's positive click reach the list before the row is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("12 Part A", slot(load, 11));
		shadowOf(load.getListView()).performItemClick(11);
		// This result code is what back hands to the reader, which then returns the player to a2.
		assertEquals(2001, shadowOf(load).getResultCode());
		back(reader, load);
		await(() -> section.getText().toString().equals("a1.mp3 | a2 | 1000 : 2000"));

		BookmarkActivity delete = openBookmarks(reader, 1);
		assertEquals("12 Part A", slot(delete, 11));
		contextMenu(delete, 11, "Delete this bookmark");
		assertEquals("Deleted bookmark #12", ShadowToast.getTextOfLatestToast());
		// After deletion, the slot stays in the list with its number and no note.
		assertEquals("12 ", slot(delete, 11));
		reader.pause().stop().destroy();
	}

	@Test
	public void textReaderSavesAndLoadsAPosition() throws Exception {
		LibraryBooks.importBook(SampleBooks.copy("daisy3", temp.newFolder()), BookSource.MANUAL);
		ActivityController<TextReaderActivity> reader = Robolectric.buildActivity(TextReaderActivity.class, LibraryBooks.openFromLibrary(0, false)).setup();
		// Navigating to s2.smil#p3 should put the text reader's highlight on book.xml#d3.
		navigate(reader.get(), "s2.smil#p3");
		await(() -> current(reader.get()).equals("book.xml#d3"));

		BookmarkActivity save = openBookmarks(reader, 0);
		// Saving into slot 0 and then moving away to d1 lets the load show that it returns to d3.
		shadowOf(save.getListView()).performItemClick(0);
		back(reader, save);
		navigate(reader.get(), "s1.smil#p1");
		await(() -> current(reader.get()).equals("book.xml#d1"));

		BookmarkActivity load = openBookmarks(reader, 1);
		shadowOf(load.getListView()).performItemClick(0);
		back(reader, load);
		await(() -> current(reader.get()).equals("book.xml#d3"));
		reader.pause().stop().destroy();
	}

	/** Opens the navigation screen from the menu and lets it answer with a link, as a chosen row does. */
	private static void navigate(AbstractReaderActivity reader, String href) {
		shadowOf(reader).clickMenuItem(ViewIds.navigationItem);
		Intent intent = shadowOf(reader).getNextStartedActivityForResult().intent;
		// The reader receives result code 1 with a SmilLinkHREF extra, the answer a chosen row
		// gives.
		shadowOf(reader).receiveResult(intent, 1, new Intent().putExtra("SmilLinkHREF", href));
	}

	private static String current(AbstractReaderActivity reader) {
		// The reader need not wait for a page that runs no script to report its highlight.
		TextReaderGlue glue = org.robolectric.util.ReflectionHelpers.getField(reader, "readerGlue");
		glue.highlightPending = false;
		try {
			// Any failure, such as having no segment yet, reads as "", so await keeps polling.
			return ((NavLeaf) reader.speechEngine.getCurrentSegments().get(0)).getTarget().toString();
		} catch (Exception e) {
			return "";
		}
	}
}
