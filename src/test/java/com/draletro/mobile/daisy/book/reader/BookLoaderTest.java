/*
 * Imports sample books copied by SampleBooks into a temporary folder, using a BookLoader whose
 * last argument is true, and checks the record saved in BookDatabase. It then opens the same
 * folder with false and walks the reading order. The daisy3 sample has text ids d1 to d4, with p1
 * and p2 in s1.smil and p3 and p4 in s2.smil, as the jumps below show. Two further tests check
 * that an ePub is refused when the loader is built, and that a book missing its text file fails on
 * import.
 */
package com.draletro.mobile.daisy.book.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.draletro.mobile.daisy.SampleBooks;
import com.draletro.mobile.daisy.book.BookException;
import com.draletro.mobile.daisy.c.a.database.BookCategory;
import com.draletro.mobile.daisy.c.a.database.BookDatabase;
import com.draletro.mobile.daisy.c.a.database.BookRecord;
import com.draletro.mobile.daisy.c.a.database.BookSource;
import com.draletro.mobile.daisy.c.a.database.SmilDatabase;
import com.draletro.mobile.daisy.download.DownloadItem;
import com.draletro.mobile.daisy.exception.ItemsUnavailableException;
import com.draletro.mobile.daisy.exception.NoNextException;
import com.draletro.mobile.daisy.exception.NoPreviousException;
import com.draletro.mobile.daisy.exception.ValidationException;
import com.draletro.mobile.daisy.navigation.AnchorNode;
import com.draletro.mobile.daisy.navigation.IdRef;
import com.draletro.mobile.daisy.navigation.NavLeaf;
import com.draletro.mobile.daisy.navigation.TimeRange;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BookLoaderTest {
	/**
	 * Gives each test a fresh folder that is deleted afterwards, so copied books never carry over
	 * between tests.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	private BookDatabase library;

	@Before
	public void openLibrary() {
		// Opened before each test and closed after it, so every test works through its own handle.
		library = new BookDatabase(RuntimeEnvironment.getApplication());
	}

	@After
	public void closeLibrary() {
		library.close();
	}

	/**
	 * Copies a sample book, wraps it in a manual DownloadItem and imports it. importBook returns
	 * -1 on failure, so the id is checked before the folder path is handed back for reading.
	 */
	private String importBook(String name) throws Exception {
		File folder = SampleBooks.copy(name, temp.newFolder());
		DownloadItem item = new DownloadItem(BookSource.MANUAL, BookCategory.UNKNOWN.getId(), name, "", folder.getPath(), null, folder);
		long uid = new BookLoader(folder.getPath(), BookSource.MANUAL, library, true).importBook(item);
		assertTrue(uid != -1);
		return folder.getPath();
	}

	private static String text(List<?> segment) {
		// The first element of a segment list is the NavLeaf whose target names the text as
		// file#id, for example book.xml#d1.
		return ((NavLeaf) segment.get(0)).getTarget().toString();
	}

	@Test
	public void importsDaisy3AndReadsItsSectionsInOrder() throws Exception {
		String folder = importBook("daisy3");
		// The freshly imported book is expected at index 0 of the completed books.
		BookRecord book = (BookRecord) library.getCompletedBooks().get(0);
		assertEquals("Sample Three", book.getTitle());
		assertEquals("Bea Writer", book.getAuthor());
		assertEquals("d3-1", book.getTextId());
		SmilDatabase tags = new SmilDatabase(folder + "/tags.db", false);
		// One text object for each of the ids d1 to d4.
		assertEquals(4, tags.countTextObjects());
		tags.close();

		// Reopened with false for reading, since the import already ran above.
		BookLoader reader = new BookLoader(folder, BookSource.MANUAL, library, false);
		assertEquals("book.xml#d1", text(reader.getCurrentSegments()));
		assertEquals("book.xml#d2", text(reader.getNextSegments()));
		assertEquals("book.xml#d3", text(reader.getNextSegments()));
		// Moving from d2 to d3 crosses from s1.smil into s2.smil, so the current file changes with
		// it.
		assertEquals("s2.smil", reader.getCurrentFileName());
		assertEquals("book.xml#d4", text(reader.getNextSegments()));
		try {
			// Past d4 there is no next segment. The failed call leaves the position on d4, which
			// is why the first previous call returns d3.
			reader.getNextSegments();
			fail("read past the end");
		} catch (NoNextException expected) {
		}
		assertEquals("book.xml#d3", text(reader.getPreviousSegments()));
		assertEquals("book.xml#d2", text(reader.getPreviousSegments()));
		assertEquals("book.xml#d1", text(reader.getPreviousSegments()));
		try {
			// Before d1 the same holds in reverse, with NoPreviousException.
			reader.getPreviousSegments();
			fail("read before the start");
		} catch (NoPreviousException expected) {
		}

		// IdRef.parse splits "s2.smil#p4" into file and id for a direct jump.
		assertEquals("book.xml#d4", text(reader.getSegmentsAt(IdRef.parse("s2.smil#p4"))));
		PagePosition saved = reader.getCurrentPosition();
		reader.getSegmentsAt(IdRef.parse("s1.smil#p1"));
		// Restoring the saved position within s2.smil brings back d4, even though the jump to p1
		// had moved away from it.
		assertEquals("book.xml#d4", text(reader.getSegmentsFrom("s2.smil", saved)));
		// Maps a text id back to its SMIL reference: d3 sits at p3 of s2.smil.
		assertEquals("s2.smil#p3", reader.getPosition("d3").toString());
		try {
			reader.getPosition("nowhere");
			fail("an unknown id was found");
		} catch (ItemsUnavailableException expected) {
		}

		AnchorNode anchor = (AnchorNode) reader.getSegmentsAt(IdRef.parse("s1.smil#p2")).get(0);
		// With true the returned chunk keeps the markup around the text, which the check below
		// depends on.
		String chunk = reader.getSegmentText(anchor, true).getText();
		// The chunk is passed as the failure message so a mismatch shows what actually came back.
		assertTrue(chunk, chunk.contains("<p id=\"d2\" smilref=\"s1.smil#p2\"><span class=\"wrd\">Hello</span>"));
	}

	@Test
	public void importsDaisy202WithAudioClips() throws Exception {
		String folder = importBook("daisy202");
		BookRecord book = (BookRecord) library.getCompletedBooks().get(0);
		assertEquals("Sample Two", book.getTitle());
		assertEquals("Ann Author", book.getAuthor());

		BookLoader reader = new BookLoader(folder, BookSource.MANUAL, library, false);
		List<?> first = reader.getCurrentSegments();
		assertEquals("content.html#c1", text(first));
		// Here the audio clip follows the text as the second element of the segment, spanning 0 to
		// 1000.
		TimeRange clip = (TimeRange) first.get(1);
		assertEquals(0, clip.getBegin());
		assertEquals(1000, clip.getEnd());
		assertEquals("content.html#c2", text(reader.getNextSegments()));
		assertEquals("content.html#c3", text(reader.getNextSegments()));
	}

	@Test
	public void refusesAnEpub() throws Exception {
		File folder = SampleBooks.copy("epub", temp.newFolder());
		try {
			// The refusal happens in the constructor itself, before any import call.
			new BookLoader(folder.getPath(), BookSource.MANUAL, library, true);
			fail("an ePub was accepted");
		} catch (ValidationException e) {
			assertTrue(e.getMessage().contains("ePub"));
		}
	}

	@Test
	public void aMissingTextFileFailsTheImport() throws Exception {
		File folder = SampleBooks.copy("daisy3", temp.newFolder());
		// Removes book.xml, the file the daisy3 text ids point into, so the import throws instead
		// of returning an id.
		new File(folder, "book.xml").delete();
		DownloadItem item = new DownloadItem(BookSource.MANUAL, BookCategory.UNKNOWN.getId(), "daisy3", "", folder.getPath(), null, folder);
		try {
			new BookLoader(folder.getPath(), BookSource.MANUAL, library, true).importBook(item);
			fail("a book without its text imported");
		} catch (BookException expected) {
		}
	}
}
