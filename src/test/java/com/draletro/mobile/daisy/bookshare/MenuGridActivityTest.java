/*
 * Checks that each tile of MenuGridActivity starts the right screen with the right searchType
 * extra. It also checks that typed and spoken searches reach BookListingActivity with their query,
 * and that the book sources menu item goes back to BookSourceListActivity. withUser builds a
 * launch intent carrying a UserParamParcel for any screen, and other test classes reuse it. The
 * menu under test is built from it once per test instance, and click reads the activity each tile
 * starts.
 */
package com.draletro.mobile.daisy.bookshare;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.widget.EditText;

import com.draletro.mobile.daisy.BookSourceListActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MenuGridActivityTest {

	/**
	 * Puts username, password and API key into a UserParamParcel under the user_params extra. The
	 * intent targets the given screen by class name within the app's package, so it can launch any
	 * screen that expects a logged-in user.
	 */
	static Intent withUser(Class<? extends Activity> screen) {
		UserParamParcel params = new UserParamParcel();
		params.setUsername("reader@example.org");
		params.setPassword("read-2011");
		params.setApiKey("read-2011");
		return new Intent().setClassName("com.draletro.mobile.daisy", screen.getName()).putExtra("user_params", params);
	}

	/**
	 * JUnit creates a new instance for each test method, so every test gets its own freshly set-up
	 * menu.
	 */
	private final MenuGridActivity menu = Robolectric.buildActivity(MenuGridActivity.class,
			withUser(MenuGridActivity.class)).setup().get();

	private Intent click(int tile) {
		menu.findViewById(tile).performClick();
		// Returns null if the click started nothing, and the caller's getComponent then fails.
		return shadowOf(menu).getNextStartedActivity();
	}

	@Test
	public void tilesOpenTheirListings() {
		Intent popular = click(19268126);
		assertEquals(BookListingActivity.class.getName(), popular.getComponent().getClassName());
		// 0 is the default when the extra is missing, so this assertion also fails if no
		// searchType was put.
		assertEquals(SearchType.Popular.getValue(), popular.getIntExtra("searchType", 0));
		assertEquals(SearchType.Latest.getValue(), click(19268124).getIntExtra("searchType", 0));
		assertEquals(BookCategoryActivity.class.getName(), click(19268123).getComponent().getClassName());
		assertEquals(PeriodicalCategoryActivity.class.getName(), click(19268125).getComponent().getClassName());
		Intent favorites = click(19268122);
		assertEquals(PeriodicalFavoriteActivity.class.getName(), favorites.getComponent().getClassName());
		assertEquals(SearchType.Favorite_Periodicals.getValue(), favorites.getIntExtra("searchType", 0));

		menu.findViewById(19268127).performClick();
		AlertDialog search = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(search).getView()).setText(" mara quill ");
		search.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs pending main-looper work before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent listing = shadowOf(menu).getNextStartedActivity();
		assertEquals(SearchType.Search_TitleAuthor.getValue(), listing.getIntExtra("searchType", 0));
		assertEquals("mara quill", listing.getStringExtra("query"));
	}

	@Test
	public void voiceSearchStartsTheSearchOrOffersAChoice() {
		ResolveInfo recognizer = new ResolveInfo();
		recognizer.activityInfo = new ActivityInfo();
		recognizer.activityInfo.packageName = "recognizer";
		recognizer.activityInfo.name = "Recognizer";
		// Registers a ResolveInfo so that a recognizer resolves for ACTION_RECOGNIZE_SPEECH.
		shadowOf(menu.getPackageManager()).addResolveInfoForIntent(
				new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);

		ShadowActivity.IntentForResult asked = speak();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
		// A single match starts the search straight away, with the voice search type.
		shadowOf(menu).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
				RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("lighthouse"))));
		Intent listing = shadowOf(menu).getNextStartedActivity();
		assertEquals(SearchType.Search_TitleAuthor_Voice.getValue(), listing.getIntExtra("searchType", 0));
		assertEquals("lighthouse", listing.getStringExtra("query"));

		// Two matches show a chooser titled Choose a search term. Item 1 is lighthouse, which
		// becomes the query.
		shadowOf(menu).receiveResult(speak().intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
				RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("light house", "lighthouse"))));
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Choose a search term", shadowOf(choice).getTitle().toString());
		shadowOf(choice).clickOnItem(1);
		assertEquals("lighthouse", shadowOf(menu).getNextStartedActivity().getStringExtra("query"));
	}

	private ShadowActivity.IntentForResult speak() {
		// Clicks the voice tile and returns the intent it started for a result, which
		// receiveResult then answers.
		menu.findViewById(19268128).performClick();
		return shadowOf(menu).getNextStartedActivityForResult();
	}

	@Test
	public void bookSourcesMenuItemReturnsToTheSourcesList() {
		menu.onOptionsItemSelected(new RoboMenuItem(com.draletro.mobile.daisy.ViewIds.bookSourcesItem));
		Intent sources = shadowOf(menu).getNextStartedActivity();
		assertEquals(BookSourceListActivity.class.getName(), sources.getComponent().getClassName());
		// assertEquals on the whole flag set means no other flag may be added beside these two.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, sources.getFlags());
	}
}
