/*
 * Drives the text reader on the sample DAISY 3 book from import to close. importSample copies the
 * book and can edit it; openFromLibrary taps it in the library and builds the reader; the helpers
 * then play the page's part by calling the glue from a separate thread. The reader's scripts show
 * up as the web view's last loaded URL, so awaitScript steps the main looper one task at a time
 * and records each new URL. Speech is read from the newest shadow TextToSpeech. scriptsSeen and
 * spokenSeen act as cursors, so each wait only matches output newer than its previous match.
 */
package com.draletro.mobile.daisy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewProvider;
import android.widget.TextView;

import com.draletro.mobile.daisy.c.a.database.BookSource;
import com.draletro.mobile.daisy.free.LibraryActivityFree;
import com.draletro.mobile.daisy.settings.TextSettingsActivity;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The text reader, opened from the library on the sample DAISY 3 book. Robolectric runs no
 * JavaScript, so the tests make the glue calls that master.html makes.
 */
@RunWith(RobolectricTestRunner.class)
public class TextReaderActivityTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	/**
	 * Kept so closeReader can tear the reader down. It is replaced when a test opens the book a
	 * second time.
	 */
	private ActivityController<TextReaderActivity> controller;
	private TextReaderActivity reader;
	private TextReaderWebView page;
	private TextReaderGlue glue;
	/**
	 * Every distinct URL the page was told to load, in order. Scripts sent as javascript: URLs
	 * land here.
	 */
	private final List<String> scripts = new ArrayList<String>();
	/**
	 * Compared by reference. A URL counts as new whenever getLastLoadedUrl returns a different
	 * object from the one recorded last.
	 */
	private String lastScript;
	/**
	 * Index of the first recorded script that no wait has matched yet. Everything before it has
	 * already been used.
	 */
	private int scriptsSeen;
	/**
	 * The same kind of cursor, over the spoken-text list.
	 */
	private int spokenSeen;

	/** Imports the sample book as the download service does, after replacing from with to in smilFile if given. */
	private void importSample(String smilFile, String from, String to) throws Exception {
		File folder = SampleBooks.copy("daisy3", temp.newFolder());
		// from is replaced with to inside the given SMIL file only when a file name is passed.
		// Passing null imports the book unchanged.
		if (smilFile != null) LibraryBooks.edit(new File(folder, smilFile), from, to);
		LibraryBooks.importBook(folder, BookSource.MANUAL);
	}

	/** Taps the book in the library (the first time through the eyes-free choice); the page then loads. */
	private void openFromLibrary() {
		// External storage is marked mounted before the library activity starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		LibraryActivityFree library = Robolectric.buildActivity(LibraryActivityFree.class).setup().get();
		// Row 0 is the book just imported.
		shadowOf(library.getListView()).performItemClick(0);
		Intent next = shadowOf(library).getNextStartedActivity();
		// The first time a book opens, the library routes through the eyes-free choice. Choosing
		// "no" yields the intent for the text reader.
		if (next.getComponent().getClassName().equals(EyesFreeModeSelection.class.getName())) {
			EyesFreeModeSelection choice = Robolectric.buildActivity(EyesFreeModeSelection.class, next).setup().get();
			choice.findViewById(ViewIds.eyes_free_no).performClick();
			next = shadowOf(choice).getNextStartedActivity();
		}
		assertEquals(TextReaderActivity.class.getName(), next.getComponent().getClassName());
		controller = Robolectric.buildActivity(TextReaderActivity.class, next).setup();
		reader = controller.get();
		// Tells the reader its speech engine is ready, which the shadow engine does not report by
		// itself.
		reader.onInit(TextToSpeech.SUCCESS);
		page = (TextReaderWebView) ((ViewGroup) reader.findViewById(ViewIds.webContainer)).getChildAt(0);
		// The page must have been filled with the master HTML through loadDataWithBaseURL.
		assertEquals(TextReaderActivity.loadMasterHtml(reader), shadowOf(page).getLastLoadDataWithBaseURL().data);
		// The engine is swapped before the page reports it is ready, so the reader's first layout
		// and scroll work see phone-like values.
		phoneWebEngine();
		glue = (TextReaderGlue) shadowOf(page).getJavascriptInterface("glue");
		// The cursors are reset because a test can reopen the book. The new reader is then
		// followed from its own first script and speech.
		scripts.clear();
		lastScript = null;
		scriptsSeen = 0;
		spokenSeen = 0;
		// Reporting the DOM as ready is what lets the reader start sending scripts.
		fromPage(glue::jsDomReady);
	}

	@After
	public void closeReader() {
		if (controller != null) controller.pause().stop().destroy();
	}

	/** Calls the glue from another thread, as the page's script bridge does. */
	private static void fromPage(Runnable call) {
		Thread bridge = new Thread(call);
		bridge.start();
		try {
			// Waits at most ten seconds. A call still running after that is left to finish while
			// the test goes on.
			bridge.join(10000);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** What master.html does once it has highlighted a section: report where it is and its text. */
	private void pageHighlights(final String id, final String text) {
		fromPage(new Runnable() {
			public void run() {
				// The bounds and scroll position are fixed values. The highlight call passes the
				// section id and its text, with empty final arguments.
				glue.jsSetScrollBounds(0, 100, 400);
				glue.jsScrollBrowser(0, 20);
				glue.jsTextHighlighted(id, text, "", "");
			}
		});
	}

	/** Runs the main thread's tasks one at a time, noting each script sent to the page, until a new one holds part. */
	private String awaitScript(String part) throws InterruptedException {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// Up to 500 rounds with a 20 ms sleep each, so roughly ten seconds plus the time the tasks
		// take.
		for (int wait = 0; wait < 500; wait++) {
			for (; scriptsSeen < scripts.size(); scriptsSeen++) {
				// Returns the match and moves the cursor past it, so the next wait cannot match
				// the same script again.
				if (scripts.get(scriptsSeen).contains(part)) return scripts.get(scriptsSeen++);
			}
			while (!main.isIdle()) {
				// Tasks run one at a time, and the URL is sampled after each one. If the looper
				// idled all at once, several scripts would collapse into the last one.
				main.runOneTask();
				String url = shadowOf(page).getLastLoadedUrl();
				if (url != lastScript) scripts.add(lastScript = url);
			}
			// The sleep leaves time for the reader's background threads to post more work.
			Thread.sleep(20);
		}
		fail("The page never got " + part + "; it got " + scripts);
		// fail always throws, so this return is never reached.
		return null;
	}

	private static List<String> spoken() {
		// Only the newest TextToSpeech is read, which is the engine of the reader opened last.
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
	}

	/** Waits, without running the main thread, until the reader newly speaks text. */
	private void awaitSpoken(String text) throws InterruptedException {
		// The main thread is not run here, because speech reaches the shadow engine without it.
		// Both loops stop after about ten seconds.
		for (int wait = 0; wait < 500; wait++) {
			List<String> said = spoken();
			for (; spokenSeen < said.size(); spokenSeen++) {
				// trim drops outer spaces but keeps inner ones. That is why "External Link,
				// Chapter One" is expected with a double space.
				if (said.get(spokenSeen).trim().equals(text)) {
					// The return skips the loop's own increment, so the cursor is moved past the
					// match here.
					spokenSeen++;
					return;
				}
			}
			Thread.sleep(20);
		}
		fail("Never spoke \"" + text + "\"; spoke " + spoken());
	}

	private void awaitPaused(boolean paused) throws InterruptedException {
		// Polls for up to about ten seconds, then asserts, so a timeout fails with the expected
		// and actual values.
		for (int wait = 0; wait < 500 && glue.isPaused() != paused; wait++) Thread.sleep(20);
		assertEquals(paused, glue.isPaused());
	}

	/** Reads the first section and waits until the second one is on the page. */
	private void readFirstSection() throws InterruptedException {
		awaitScript("highlightSection('d1')");
		pageHighlights("d1", "Chapter One");
		awaitSpoken("Chapter One");
		awaitScript("highlightSection('d2')");
	}

	private void click(int id) {
		View button = reader.findViewById(id);
		// isShown also requires every ancestor to be visible. A control hidden in the current view
		// fails here instead of being clicked.
		assertTrue(button.isShown());
		button.performClick();
	}

	private void press(int keyCode) {
		// Both the press and the release are sent, so handlers that act on either one run.
		reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	/** Opens the options menu and picks the item, as the user does. */
	private MenuItem chooseFromMenu(int id) {
		Menu menu = new RoboMenu(reader);
		assertTrue(reader.onCreateOptionsMenu(menu));
		// Prepare runs after create, as on a device, so visibility reflects the reader's current
		// state.
		reader.onPrepareOptionsMenu(menu);
		MenuItem item = menu.findItem(id);
		assertTrue(item.isVisible());
		// True means the reader handled the item instead of passing it on.
		assertTrue(reader.onOptionsItemSelected(item));
		return item;
	}

	private static int speechRate() {
		// The shadow engine keeps the rate in a private bundle, read by reflection. A speed of
		// 0.75 gives 75, and 2.0 gives 200.
		return ((android.os.Bundle) ReflectionHelpers.getField(ShadowTextToSpeech.getLastTextToSpeechInstance(), "mParams")).getInt("rate");
	}

	@Test
	public void readsTheSectionsAloudInOrderAndResumesWhereItStopped() throws Exception {
		importSample(null, null, null);
		openFromLibrary();
		String css = awaitScript("javascript:updateCSS(");
		// The first style sent carries the default black text and 1.4em font size in its JSON.
		assertTrue(css, css.contains("\"color_text\":\"#000000\"") && css.contains("\"font_size\":\"1.4em\""));
		String html = awaitScript("javascript:updateHTML('");
		// Cuts out the Base64 argument of updateHTML and decodes it as UTF-8, so the markup sent
		// to the page can be checked.
		html = new String(Base64.getDecoder().decode(html.replaceAll(".*updateHTML\\('(.*)'\\);", "$1")), StandardCharsets.UTF_8);
		assertTrue(html, html.contains("<h1 id=\"d1\" smilref=\"s1.smil#p1\"><span class=\"wrd\">Chapter</span>"));
		awaitScript("highlightSection('d1')");
		pageHighlights("d1", "Chapter One");
		awaitSpoken("Chapter One");
		awaitScript("highlightSentence('d1', 0, 2)");
		// The section's end leads to the next one, whose sentences are read one after another.
		awaitScript("highlightSection('d2')");
		pageHighlights("d2", "Hello world. This is the first chapter.");
		awaitSpoken("Hello world.");
		awaitScript("highlightSentence('d2', 0, 2)");
		awaitSpoken("This is the first chapter.");
		awaitScript("highlightSentence('d2', 2, 5)");
		awaitScript("highlightSection('d3')");

		// Closing and reopening should resume at section d3, where reading had reached.
		controller.pause().stop().destroy();
		openFromLibrary();
		awaitScript("highlightSection('d3')");
	}

	@Test
	public void transportButtonsAndTheCameraKeyReachTheirActions() throws Exception {
		importSample(null, null, null);
		openFromLibrary();
		readFirstSection();
		pageHighlights("d2", "Hello world. This is the first chapter.");
		awaitSpoken("Hello world.");
		click(ViewIds.playPauseButton);
		awaitPaused(true);
		click(ViewIds.nextButton);
		awaitSpoken("This is the first chapter.");
		click(ViewIds.previousButton);
		awaitSpoken("Hello world.");
		click(ViewIds.playPauseButton);
		awaitSpoken("Hello world.");
		awaitPaused(false);
		// The camera key pauses the reading, just as the play/pause button did before.
		press(KeyEvent.KEYCODE_CAMERA);
		awaitPaused(true);
		click(ViewIds.nextSectionButton);
		awaitScript("highlightSection('d3')");
		pageHighlights("d3", "Chapter Two");
		awaitSpoken("Chapter Two");
		click(ViewIds.previousSectionButton);
		awaitScript("highlightSection('d2')");
	}

	@Test
	public void previousSentenceAtTheStartOfTheBookStaysOnTheFirstSentence() throws Exception {
		importSample(null, null, null);
		openFromLibrary();
		awaitScript("highlightSection('d1')");
		// Two sentences are given, so the reader has a first sentence to stay on.
		pageHighlights("d1", "Chapter One. Its second line.");
		awaitSpoken("Chapter One.");
		click(ViewIds.playPauseButton);
		awaitPaused(true);
		click(ViewIds.previousButton);
		// At the very first sentence, going back only speaks this notice. The following next then
		// moves to the second sentence.
		awaitSpoken("There is no previous section.");
		click(ViewIds.nextButton);
		awaitSpoken("Its second line.");
	}

	@Test
	public void numberKeysSetTheReadingSpeed() throws Exception {
		importSample(null, null, null);
		openFromLibrary();
		awaitScript("highlightSection('d1')");
		pageHighlights("d1", "Chapter One");
		awaitSpoken("Chapter One");
		// Traced: key 2 stores "0.75" as voice_speed and sets the engine's rate to 75.
		press(KeyEvent.KEYCODE_2);
		assertEquals("0.75", PreferenceManager.getDefaultSharedPreferences(reader).getString("voice_speed", null));
		assertEquals(75, speechRate());
		// The sentence starts again at the new speed.
		awaitSpoken("Chapter One");
	}

	@Test
	public void dpadExploresWordsAndSpellsThemByCharacterName() throws Exception {
		importSample(null, null, null);
		openFromLibrary();
		readFirstSection();
		pageHighlights("d2", "Hello world. This is the first chapter.");
		awaitSpoken("Hello world.");
		// Each DPAD_DOWN speaks the next word, and the second one highlights word index 1.
		// DPAD_RIGHT then speaks that word's first letter, and ENTER spells the word by character
		// names.
		press(KeyEvent.KEYCODE_DPAD_DOWN);
		awaitSpoken("Hello");
		press(KeyEvent.KEYCODE_DPAD_DOWN);
		awaitSpoken("world.");
		awaitScript("highlightSingleWord('d2', 1)");
		press(KeyEvent.KEYCODE_DPAD_RIGHT);
		awaitSpoken("w");
		press(KeyEvent.KEYCODE_ENTER);
		awaitSpoken("W O R L D period");
	}

	@Test
	public void touchedWordOpensThePanelWhoseButtonsWork() throws Exception {
		importSample(null, null, null);
		openFromLibrary();
		awaitScript("highlightSection('d1')");
		pageHighlights("d1", "Chapter One");
		awaitSpoken("Chapter One");
		// The touched word arrives with a trailing comma. The panel shows it, and the reader
		// speaks it, without the comma.
		fromPage(() -> glue.jsTouchedWord("Chapter,"));
		shadowOf(Looper.getMainLooper()).idle();
		View panel = reader.findViewById(ViewIds.topWordPanel);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals("Chapter", ((TextView) panel.findViewById(ViewIds.word_panel_text)).getText().toString());
		awaitSpoken("Chapter");

		click(ViewIds.dictionaryButton);
		assertEquals(Uri.parse("http://www.dictionary.com/browse/Chapter"), shadowOf(reader).getNextStartedActivity().getData());
		click(ViewIds.wikipediaButton);
		assertEquals(Uri.parse("http://en.wikipedia.org/wiki/Chapter"), shadowOf(reader).getNextStartedActivity().getData());
		click(ViewIds.nextWordButton);
		awaitSpoken("C");
		click(ViewIds.nextWordButton);
		awaitSpoken("h");
		click(ViewIds.previousWordButton);
		awaitSpoken("C");
		click(ViewIds.hideButton);
		// Moves the main looper's clock ahead by one second, so anything the hide button delays
		// has run before the check.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertEquals(View.GONE, panel.getVisibility());
	}

	@Test
	public void linksOpenTheBrowserOrJumpInsideTheBook() throws Exception {
		// Wraps paragraph p1 in an external link and p2 in an internal link to #d4. Each highlight
		// then announces its link, and the link menu item follows it.
		importSample("s1.smil", "<par id=\"p1\"><text id=\"t1\" src=\"book.xml#d1\"/></par><par id=\"p2\"><text id=\"t2\" src=\"book.xml#d2\"/></par>",
				"<a href=\"http://example.org/page\" external=\"true\"><par id=\"p1\"><text id=\"t1\" src=\"book.xml#d1\"/></par></a>"
				+ "<a href=\"#d4\"><par id=\"p2\"><text id=\"t2\" src=\"book.xml#d2\"/></par></a>");
		openFromLibrary();
		awaitScript("highlightSection('d1')");
		pageHighlights("d1", "Chapter One");
		awaitSpoken("External Link,  Chapter One");
		assertEquals("External Link", chooseFromMenu(ViewIds.linkItem).getTitle());
		Intent browser = shadowOf(reader).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse("http://example.org/page"), browser.getData());

		click(ViewIds.nextSectionButton);
		awaitScript("highlightSection('d2')");
		pageHighlights("d2", "Hello world. This is the first chapter.");
		awaitSpoken("Internal Link,  Hello world.");
		assertEquals("Internal Link", chooseFromMenu(ViewIds.linkItem).getTitle());
		awaitScript("highlightSection('d4')");
	}

	@Test
	public void sleepTimerClosesTheBookAfterTheChosenMinutes() throws Exception {
		importSample(null, null, null);
		openFromLibrary();
		final Thread[] timer = new Thread[1];
		// Each AsyncTask runs on a new thread of its own, and the last one is kept. Here that
		// thread is the sleep timer.
		ShadowPausedAsyncTask.overrideExecutor(task -> (timer[0] = new Thread(task)).start());
		assertEquals("Set Sleep Timer", chooseFromMenu(ViewIds.sleepTimerItem).getTitle());
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 is five minutes, so the timer should run for 300 one-second sleeps.
		assertEquals("5 minutes", choice.getListView().getAdapter().getItem(0).toString());
		shadowOf(choice).clickOnItem(0);
		// Each interrupt ends one of the timer's one-second sleeps at once, so its seconds pass quickly.
		// A sleep can still look waiting just after it ends; an interrupt the ending timer never took is not a second.
		Thread clock = timer[0];
		int seconds = 0;
		long end = System.currentTimeMillis() + 30000;
		// Gives up after 30 real seconds. The assertions below then fail if the timer has not
		// finished.
		while (clock.getState() != Thread.State.TERMINATED && System.currentTimeMillis() < end) {
			if (clock.getState() == Thread.State.TIMED_WAITING) {
				clock.interrupt();
				while (clock.isInterrupted() && clock.isAlive()) Thread.yield();
				if (!clock.isInterrupted()) seconds++;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(reader.isFinishing());
		// Five minutes of one-second sleeps: 5 × 60 = 300 interrupts taken.
		assertEquals(5 * 60, seconds);
	}

	@Test
	public void eyesFreeViewReadsAndNavigatesByGesturesKeysAndTones() throws Exception {
		importSample(null, null, null);
		openFromLibrary();
		readFirstSection();
		pageHighlights("d2", "Hello world. This is the first chapter.");
		awaitSpoken("Hello world.");
		assertEquals("Eyes-Free Mode", chooseFromMenu(ViewIds.eyesFreeItem).getTitle());
		shadowOf(Looper.getMainLooper()).idle();
		// The eyes-free view must now be the switcher's current child.
		EyesFreeReaderView view = reader.eyesFreeView;
		assertEquals(view, ((android.widget.ViewSwitcher) reader.findViewById(ViewIds.viewSwitcher)).getCurrentView());
		// The view's SoundPool is private and is read by reflection, so the tones it played can be
		// checked.
		ShadowSoundPool tones = shadowOf((android.media.SoundPool) ReflectionHelpers.getField(view, "soundPool"));

		// Opening the menu paused the reading; a tap resumes it.
		tap();
		awaitSpoken("Hello world.");
		assertTrue(tones.wasResourcePlayed(SoundIds.pause_resume));
		// Traced from the assertions: a rightward fling moves to the next sentence and a leftward
		// one moves back. A downward fling (y 100 to 400) goes to the next section and an upward
		// one to the previous section. Each plays its own tone.
		fling(100, 300, 300, 300);
		awaitSpoken("This is the first chapter.");
		assertTrue(tones.wasResourcePlayed(SoundIds.jump_forward));
		press(KeyEvent.KEYCODE_DPAD_DOWN);
		awaitSpoken("This");
		fling(300, 300, 100, 300);
		awaitSpoken("Hello world.");
		assertTrue(tones.wasResourcePlayed(SoundIds.jump_backward));
		shadowOf(Looper.getMainLooper()).idle();
		fling(200, 100, 200, 400);
		awaitScript("highlightSection('d3')");
		assertTrue(tones.wasResourcePlayed(SoundIds.section_next));
		pageHighlights("d3", "Chapter Two");
		awaitSpoken("Chapter Two");
		fling(200, 400, 200, 100);
		awaitScript("highlightSection('d2')");
		assertTrue(tones.wasResourcePlayed(SoundIds.section_prev));
	}

	private void tap() {
		long now = SystemClock.uptimeMillis();
		// A press and release 50 ms apart at the same point.
		reader.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 200, 0));
		reader.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 200, 200, 0));
	}

	private void fling(float x1, float y1, float x2, float y2) {
		long now = SystemClock.uptimeMillis();
		// Three events over 100 ms, with the move at the midpoint. For example, fling(100, 300,
		// 300, 300) moves through (200, 300).
		reader.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x1, y1, 0));
		reader.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
		reader.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x2, y2, 0));
	}

	/**
	 * Robolectric's web engine takes no frame, focus or keys and reports no zoom; this stands in for
	 * a phone's, at 1.5 pixels per CSS pixel. The page then takes the focus again, as in onResume.
	 */
	private void phoneWebEngine() {
		// The original engine and its view delegate are kept. Every call not overridden below is
		// passed on to them.
		final WebViewProvider engine = ReflectionHelpers.getField(page, "mProvider");
		final WebViewProvider.ViewDelegate views = engine.getViewDelegate();
		final WebView.PrivateAccess webView = page.new PrivateAccess();
		// setFrame, requestFocus and dispatchKeyEvent go to WebView's own super implementations.
		// That gives the page a real frame, focus and key handling.
		final Object phoneViews = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { WebViewProvider.ViewDelegate.class },
				(proxy, method, args) -> method.getName().equals("setFrame")
						? webView.super_setFrame((Integer) args[0], (Integer) args[1], (Integer) args[2], (Integer) args[3])
						: method.getName().equals("requestFocus") ? webView.super_requestFocus((Integer) args[0], (Rect) args[1])
						: method.getName().equals("dispatchKeyEvent") ? webView.super_dispatchKeyEvent((KeyEvent) args[0])
						: method.invoke(views, args));
		// getScale reports 1.5, which turns CSS pixels into view pixels in the scroll test.
		// getViewDelegate returns the wrapped delegate.
		ReflectionHelpers.setField(page, "mProvider", Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { WebViewProvider.class },
				(proxy, method, args) -> method.getName().equals("getScale") ? (Object) 1.5f
						: method.getName().equals("getViewDelegate") ? phoneViews : method.invoke(engine, args)));
		// A layout pass run through the looper gives the page its frame before it asks for focus.
		page.requestLayout();
		shadowOf(Looper.getMainLooper()).idle();
		page.requestFocus();
	}

	@Test
	public void pageScrollsDownToFollowTheReading() throws Exception {
		importSample(null, null, null);
		openFromLibrary();
		awaitScript("highlightSection('d1')");
		int height = page.getHeight();
		assertTrue(height > 0);
		// The section spans the page's first 2000 CSS pixels; the sentence read is far down in it.
		fromPage(() -> glue.jsSetScrollBounds(0, 2000, 2000));
		fromPage(() -> glue.jsScrollBrowser(900, 950));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1350, page.getScrollY());
		// Near the end of the section the view stops at its bottom.
		fromPage(() -> glue.jsScrollBrowser(1900, 1950));
		shadowOf(Looper.getMainLooper()).idle();
		// A sentence at 1900 (2850 view pixels) is held at the section's bottom, 3000 less the
		// view's height.
		assertEquals(3000 - height, page.getScrollY());
	}

	@Test
	public void settingsChangedFromTheMenuApplyOnReturn() throws Exception {
		importSample(null, null, null);
		openFromLibrary();
		awaitScript("javascript:updateCSS(");
		chooseFromMenu(ViewIds.settingsItem);
		Intent open = shadowOf(reader).getNextStartedActivityForResult().intent;
		TextSettingsActivity settings = Robolectric.buildActivity(TextSettingsActivity.class, open).setup().get();
		((ListPreference) settings.findPreference("voice_speed")).setValue("2.0");
		((ListPreference) settings.findPreference("font_size")).setValue("2.0em");
		// The settings' result is handed back by hand because both activities are driven by the
		// test. The reader should then resend the style and reset the speech rate.
		settings.finish();
		shadowOf(reader).receiveResult(open, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
		assertTrue(awaitScript("javascript:updateCSS(").contains("\"font_size\":\"2.0em\""));
		assertEquals(200, speechRate());
	}

	@Test
	public void progressDialogsAndStorageRemoval() throws Exception {
		importSample(null, null, null);
		openFromLibrary();
		// Right after opening, the newest dialog is the loading one.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// The page's first scroll report ends the loading dialog.
		readFirstSection();
		assertFalse(loading.isShowing());
		chooseFromMenu(ViewIds.progressItem);
		assertEquals("You are 40 percent through the book.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// An unmount broadcast for the card's path should close the book and show a toast.
		Intent removed = new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///storage/sdcard"));
		reader.sendBroadcast(removed);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(reader.isFinishing());
		assertEquals("SD Card disconnected.  Book closed.", ShadowToast.getTextOfLatestToast());
	}
}
