package com.draletro.mobile.daisy;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.draletro.mobile.daisy.book.reader.BookLoader;
import com.draletro.mobile.daisy.c.a.database.BookCategory;
import com.draletro.mobile.daisy.c.a.database.BookDatabase;
import com.draletro.mobile.daisy.c.a.database.BookSource;
import com.draletro.mobile.daisy.download.DownloadItem;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Imports a sample book as the download service does and opens it from the library as a user would. */
final class LibraryBooks {

	static void importBook(File folder, BookSource source) throws Exception {
		BookDatabase db = new BookDatabase(RuntimeEnvironment.getApplication());
		DownloadItem item = new DownloadItem(source, BookCategory.UNKNOWN.getId(), folder.getName(), "", folder.getPath(), null, folder);
		assertTrue(new BookLoader(folder.getPath(), source, db, true).importBook(item) != -1);
		db.close();
	}

	/** Replaces text in a file of a copied book. */
	static void edit(File file, String from, String to) throws Exception {
		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		Files.write(file.toPath(), text.replace(from, to).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Taps the first book in the library, picks the given item if a choice of text or audio shows,
	 * and answers the eyes-free question the first time. Returns the intent that opens the reader.
	 */
	static Intent openFromLibrary(int choice, boolean eyesFree) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
		shadowOf(library.getListView()).performItemClick(0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) shadowOf(dialog).clickOnItem(choice);
		Intent next = shadowOf(library).getNextStartedActivity();
		if (next.getComponent().getClassName().equals(EyesFreeModeSelection.class.getName())) {
			EyesFreeModeSelection selection = Robolectric.buildActivity(EyesFreeModeSelection.class, next).setup().get();
			selection.findViewById(eyesFree ? ViewIds.eyes_free_yes : ViewIds.eyes_free_no).performClick();
			next = shadowOf(selection).getNextStartedActivity();
		}
		return next;
	}

	/** Runs the main looper until the condition holds, for at most 10 seconds. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			Thread.sleep(20);
		}
		fail("timed out");
	}
}
