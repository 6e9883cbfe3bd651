/*
 * Tests the library screen against books imported by the download service. After each change to
 * the downloads folder, the test pauses and resumes the library, runs the service through
 * LibraryFlow, and then reads titles from the book adapter. Every test starts with the help book
 * imported in the @Before method. Menus and context menus are driven by calling the activity's
 * handlers with RoboMenuItem and with context-menu info for a row. Opening a book is followed
 * through the eyes-free choice to the reader it starts.
 */
package com.draletro.mobile.daisy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.draletro.mobile.daisy.bookshare.LoginActivity;
import com.draletro.mobile.daisy.download.DownloadStatus;
import com.draletro.mobile.daisy.free.LibraryActivityFree;
import com.draletro.mobile.daisy.listadapters.ListItem;
import com.draletro.mobile.daisy.listadapters.comparators.SortType;
import com.draletro.mobile.daisy.settings.TextSettingsActivity;
import com.draletro.mobile.daisy.storage.StorageUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import com.android.internal.view.menu.ContextMenuBuilder;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LibraryActivityTest {
	/**
	 * Kept so that tests can pause and resume the library after changing the downloads folder.
	 */
	private ActivityController<LibraryActivityFree> controller;
	private LibraryActivity library;

	@Before
	public void startAndImportTheHelpBook() throws Exception {
		controller = Robolectric.buildActivity(LibraryActivityFree.class).setup();
		library = controller.get();
		// This service run imports the help book, which every test then finds in row 0.
		LibraryFlow.runService();
	}

	/** Drops a sample book folder into the library's downloads folder and returns to the library. */
	private void dropAndReturn(String book) throws Exception {
		// The copy goes into a folder named after the sample, inside the download directory.
		SampleBooks.copy(book, new File(StorageUtils.getDownloadDir(library), book));
		// Pause and resume return to the library; the service run that follows imports what was
		// dropped.
		controller.pause().resume();
		LibraryFlow.runService();
	}

	private List<String> titles() {
		List<String> titles = new ArrayList<String>();
		// Titles are collected in adapter order, so assertions check the sort as well as the
		// content.
		for (int i = 0; i < library.bookAdapter.getCount(); i++) titles.add(library.bookAdapter.getItemAt(i).getTitle());
		return titles;
	}


	@Test
	public void importsTheHelpBookOnceAndDroppedFoldersWithNotifications() throws Exception {
		assertEquals(List.of("Reader Help"), titles());
		assertEquals("Daisy Reader", library.bookAdapter.getItemAt(0).getSubtitle());
		NotificationManager notifications = (NotificationManager) library.getSystemService(Context.NOTIFICATION_SERVICE);
		// The first notification must announce a finished download and open a library screen.
		// isAssignableFrom also accepts a subclass of LibraryActivity as its target.
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("Download Complete", notification.tickerText.toString());
		String target = shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName();
		assertTrue(LibraryActivity.class.isAssignableFrom(Class.forName(target)));

		dropAndReturn("daisy3");
		// A second service run adds nothing, and the help book is still listed once.
		LibraryFlow.runService();
		assertEquals(List.of("Reader Help", "Sample Three"), titles());
	}

	@Test
	public void sortsByTheChosenTypeAndRemembersIt() throws Exception {
		dropAndReturn("daisy202");
		assertEquals(List.of("Reader Help", "Sample Two"), titles());

		library.onOptionsItemSelected(new RoboMenuItem(ViewIds.menu_sort));
		// The sort dialog's rows are picked by SortType value, so this click chooses author order,
		// which puts Sample Two ahead of Reader Help.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, SortType.AUTHOR.getValue(), 0);
		assertEquals(List.of("Sample Two", "Reader Help"), titles());
		// The chosen type is saved in the settings as well as applied.
		assertEquals(SortType.AUTHOR, TextSettingsActivity.getSortType(library));
	}

	@Test
	public void menuAndFooterOpenTheirScreens() {
		library.onOptionsItemSelected(new RoboMenuItem(ViewIds.menu_settings));
		assertEquals(TextSettingsActivity.class.getName(), shadowOf(library).getNextStartedActivity().getComponent().getClassName());
		library.onOptionsItemSelected(new RoboMenuItem(ViewIds.menu_book_sources));
		assertEquals(BookSourceListActivity.class.getName(), shadowOf(library).getNextStartedActivity().getComponent().getClassName());
		ListView list = library.getListView();
		// The last row of the list, the footer, opens the book sources screen just as the menu
		// item does.
		shadowOf(list).performItemClick(list.getCount() - 1);
		assertEquals(BookSourceListActivity.class.getName(), shadowOf(library).getNextStartedActivity().getComponent().getClassName());
		library.onOptionsItemSelected(new RoboMenuItem(ViewIds.menu_disk_space));
		// The disk space item shows a dialog whose message begins with the card's state.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Your SD card is"));
	}

	private List<Integer> longPress(int position) {
		ContextMenuBuilder menu = new ContextMenuBuilder(library);
		// onCreateContextMenu is called directly with an AdapterContextMenuInfo for the row, as a
		// long press would supply it. The item ids are returned in menu order.
		library.onCreateContextMenu(menu, library.getListView(), new AdapterView.AdapterContextMenuInfo(null, position, 0));
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < menu.size(); i++) ids.add(menu.getItem(i).getItemId());
		return ids;
	}

	private void choose(int itemId, final int position) {
		// The RoboMenuItem is subclassed so that getMenuInfo reports the chosen row to the context
		// item handler.
		library.onContextItemSelected(new RoboMenuItem(itemId) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, 0);
			}
		});
	}

	@Test
	public void failedImportIsReportedAndCanBeRetriedOrDeleted() throws Exception {
		File notABook = new File(StorageUtils.getDownloadDir(library), "notes");
		notABook.mkdirs();
		// A folder that holds only a text file cannot be parsed as a book.
		Files.write(new File(notABook, "readme.txt").toPath(), "no book here".getBytes());
		controller.pause().resume();
		LibraryFlow.runService();

		// The failed import still gets a row, titled by its folder name.
		assertEquals(List.of("Reader Help", "notes"), titles());
		ListItem failed = library.bookAdapter.getItemAt(1);
		assertEquals(DownloadStatus.FAILED_PROCESSING, failed.getDownload().getStatus());
		assertEquals("Failed to parse book", com.b.a.e.lastReported().getMessage());
		// The failed row offers 3202 before 3201, while a book that imported offers only 3201, as
		// the delete test shows.
		assertEquals(List.of(3202, 3201), longPress(1));

		// Choosing 3202 and running the service again leaves the row failed, since the folder is
		// still not a book.
		choose(3202, 1);
		LibraryFlow.runService();
		assertEquals(DownloadStatus.FAILED_PROCESSING, library.bookAdapter.getItemAt(1).getDownload().getStatus());
		// 3201 removes the failed row.
		choose(3201, 1);
		assertEquals(List.of("Reader Help"), titles());
	}

	@Test
	public void deletingABookRemovesItsRowAndFiles() throws Exception {
		// The help book's files lie under its root path, which must be gone once the book is
		// deleted.
		File folder = new File(library.bookAdapter.getItemAt(0).getBookInfo().getRootPath());
		assertTrue(folder.exists());
		assertEquals(List.of(3201), longPress(0));
		choose(3201, 0);
		// The service runs both after the choice and after the library is resumed, before the row
		// and folder are checked.
		LibraryFlow.runService();
		controller.pause().resume();
		LibraryFlow.runService();
		assertEquals(List.of(), titles());
		assertFalse(folder.exists());
	}

	@Test
	public void opensABookThroughTheEyesFreeChoiceThenTheReaderItNeeds() throws Exception {
		ListView list = library.getListView();
		// Row 0 is the help book, and this first opening asks the eyes-free question.
		shadowOf(list).performItemClick(0);
		Intent choice = shadowOf(library).getNextStartedActivity();
		assertEquals(EyesFreeModeSelection.class.getName(), choice.getComponent().getClassName());
		EyesFreeModeSelection selection = Robolectric.buildActivity(EyesFreeModeSelection.class, choice).setup().get();
		selection.findViewById(ViewIds.eyes_free_no).performClick();
		Intent reader = shadowOf(selection).getNextStartedActivity();
		assertEquals(TextReaderActivity.class.getName(), reader.getComponent().getClassName());
		// Answering no starts the text reader for the help book, with id reader-help.
		assertEquals("reader-help", reader.getStringExtra("BookID"));

		dropAndReturn("daisy202");
		shadowOf(list).performItemClick(1);
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		// The audio book's row shows a dialog of reading choices. Item 0 starts the audio player
		// straight from the library, with no eyes-free screen in between.
		choose.getListView().performItemClick(null, 0, 0);
		assertEquals(AudioPlayerActivity.class.getName(), shadowOf(library).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void importsABookPickedInTheFileExplorer() throws Exception {
		// The book is copied into the directory the settings name for books, not into the
		// downloads folder.
		File folder = new File(TextSettingsActivity.getBookDirectory(library), "mybook");
		SampleBooks.copy("daisy3", folder);
		BookSourceListActivity sources = Robolectric.buildActivity(BookSourceListActivity.class).setup().get();
		// Row 2 of the sources list opens the file explorer.
		shadowOf(sources.getListView()).performItemClick(2);
		Intent explorerIntent = shadowOf(sources).getNextStartedActivity();
		FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class, explorerIntent).setup().get();
		explorer.findViewById(ViewIds.choose_file_button).performClick();
		// The explorer's dialogs are followed down, first to the mybook folder and then to its
		// book.opf.
		pick(explorer, "mybook");
		pick(explorer, "book.opf");
		controller.pause().resume();
		// Returning to the library and running the service imports the picked book, whose author
		// shows as its subtitle.
		LibraryFlow.runService();
		assertEquals(List.of("Reader Help", "Sample Three"), titles());
		assertEquals("Bea Writer", library.bookAdapter.getItemAt(1).getSubtitle());
	}

	@Test
	public void olderSourceListAndManualHelpOpenByIntent() {
		BookSearchActivity search = Robolectric.buildActivity(BookSearchActivity.class).setup().get();
		// The older search screen lists three sources, and row 1 opens the login screen.
		assertEquals(3, search.getListView().getAdapter().getCount());
		shadowOf(search.getListView()).performItemClick(1);
		assertEquals(LoginActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
		ManualDownloadHelpActivity help = Robolectric.buildActivity(ManualDownloadHelpActivity.class).setup().get();
		assertTrue(help.findViewById(ViewIds.choose_file_button).isShown());
	}

	@Test
	public void dateSortKeepsOrderForDatesWeeksApart() throws Exception {
		dropAndReturn("daisy3");
		android.database.sqlite.SQLiteDatabase db = library.openOrCreateDatabase("ndudaisy.db", 0, null);
		// Downloaded 2^31 + 5000 ms (about 25 days) before the help book: past the range of an int.
		db.execSQL("UPDATE Books SET info_downloaddate = (SELECT info_downloaddate FROM Books WHERE book_text_id = ?) - ? WHERE book_text_id = ?",
				new Object[] { "reader-help", 2147488648L, "d3-1" });
		db.close();
		// The sort type is both saved and set on the activity before the books are reloaded.
		TextSettingsActivity.saveSortType(library, SortType.DOWNLOAD_DATE);
		library.setSortType(SortType.DOWNLOAD_DATE);
		library.reloadBooks();
		// Reader Help, downloaded later, must come first. The gap of 2147488648 ms exceeds
		// Integer.MAX_VALUE (2147483647), so this order holds only if dates are compared at full
		// long width.
		assertEquals(List.of("Reader Help", "Sample Three"), titles());
	}

	private static void pick(FileExplorerActivity explorer, String name) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The index found in explorer.entries is clicked as the dialog row, which relies on both
		// lists being in the same order.
		for (int i = 0; i < explorer.entries.length; i++) {
			if (explorer.entries[i].label.equals(name)) {
				dialog.getListView().performItemClick(null, i, 0);
				return;
			}
		}
		throw new AssertionError(name + " is not offered");
	}
}
