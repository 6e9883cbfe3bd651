/*
 * Drives the text settings screen as a user reaches it, through the library's settings menu item.
 * Each preference is set by tapping its row and answering its dialog, and the test then reads the
 * default shared preferences to check that each value was stored under the expected key. The
 * helpers tap, dialog and idle rely on the settings field, so tap works only after the test has
 * built the activity. Each dialog read and each check follows a main-looper idle, so that posted
 * clicks and writes have run first.
 */
package com.draletro.mobile.daisy.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.Preference;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;

import com.draletro.mobile.daisy.ViewIds;
import com.draletro.mobile.daisy.free.LibraryActivityFree;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TextSettingsActivityTest {
	private TextSettingsActivity settings;

	/** Taps the row of the preference with this key, as a user would on the settings screen. */
	private Preference tap(String key) {
		ListAdapter rows = settings.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			Preference preference = (Preference) rows.getItem(i);
			if (key.equals(preference.getKey())) {
				// Position i of the root adapter is the row that gets clicked; a key that is never
				// found ends in the AssertionError below.
				settings.getPreferenceScreen().onItemClick(null, null, i, 0);
				return preference;
			}
		}
		throw new AssertionError(key + " is not on the screen");
	}

	private static AlertDialog dialog() {
		// Idling first lets the dialog that the tap opened be shown before the latest one is
		// fetched.
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void everyPreferenceIsStoredUnderTheKeyTheReadersRead() {
		LibraryActivityFree library = Robolectric.buildActivity(LibraryActivityFree.class).setup().get();
		library.onOptionsItemSelected(new RoboMenuItem(ViewIds.menu_settings));
		settings = Robolectric.buildActivity(TextSettingsActivity.class,
				shadowOf(library).getNextStartedActivity()).setup().get();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);

		for (String key : new String[] { "font_size", "line_spacing", "sentence_highlight",
				"text_justification", "voice_speed", "voice_pitch" }) {
			ListPreference list = (ListPreference) tap(key);
			// The last entry is picked, so the stored string is compared with the entry value at
			// that same index.
			int last = list.getEntries().length - 1;
			dialog().getListView().performItemClick(null, last, 0);
			idle();
			assertEquals(key, list.getEntryValues()[last], prefs.getString(key, null));
		}
		// One tap on each of these must leave false stored; the default of true passed to
		// getBoolean makes an unwritten key fail as well.
		for (String key : new String[] { "color_display_images", "voice_enabled", "voice_speak_pages", "eyes_free_tones" }) {
			tap(key);
			idle();
			assertFalse(key, prefs.getBoolean(key, true));
		}
		// These must end up true, and the default of false makes an unwritten key fail.
		for (String key : new String[] { "background_play", "eyes_free_preferred" }) {
			tap(key);
			idle();
			assertTrue(key, prefs.getBoolean(key, false));
		}
		// The static readers must see the values that the taps just stored.
		assertTrue(TextSettingsActivity.isEyesFreePreferred(settings));
		assertTrue(TextSettingsActivity.isBackgroundPlayEnabled(settings));

		tap("color_text");
		// Confirming the colour dialog without changing it must store defaultTextColor as an int.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(TextSettingsActivity.defaultTextColor, prefs.getInt("color_text", 0));

		tap("voice_punctuation");
		// The first punctuation entry is picked and then confirmed; it is stored as the symbol and
		// its spoken name joined by a bar.
		dialog().getListView().performItemClick(null, 0, 0);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(".|period", prefs.getString("voice_punctuation", null));

		tap("storage_folder");
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Accepting the folder unchanged must store the same path that getStorageLocation reports,
		// and that path must not be empty.
		assertEquals(TextSettingsActivity.getStorageLocation(settings), prefs.getString("storage_folder", null));
		assertFalse(prefs.getString("storage_folder", "").isEmpty());

		settings.finish();
		assertEquals(3301, shadowOf(settings).getResultCode());
	}
}
