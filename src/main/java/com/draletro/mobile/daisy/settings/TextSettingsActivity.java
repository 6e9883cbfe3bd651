package com.draletro.mobile.daisy.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.draletro.mobile.daisy.ArrayIds;
import com.draletro.mobile.daisy.NavigationType;
import com.draletro.mobile.daisy.listadapters.comparators.SortType;

/**
 * The settings screen, and the static helpers through which the rest of the app reads and writes
 * its settings. Everything lives in the default shared preferences, which the readers also read
 * directly.
 */
public class TextSettingsActivity extends PreferenceActivity {

	/**
	 * Result code that makes a reader re-apply the settings when this screen closes. Result 1 must
	 * never be returned: readers take it for a navigation target.
	 */
	static final int RESULT_REDRAW = 3301;

	/**
	 * Default colors (ARGB) of the text reader, used until a color is chosen.
	 */
	public static final int defaultTextColor = 0xFF000000;
	public static final int defaultSentenceColor = 0xFFFFFF00;
	public static final int defaultSectionColor = 0xFFC8DCFF;
	public static final int defaultBackgroundColor = 0xFFFFFFFF;

	// Keys read by the readers (TextReaderGlue, EyesFreeReaderView).
	static final String KEY_COLOR_TEXT = "color_text";
	static final String KEY_COLOR_SENTENCE = "color_sentence";
	static final String KEY_COLOR_SECTION = "color_section";
	static final String KEY_COLOR_BACKGROUND = "color_background";
	static final String KEY_DISPLAY_IMAGES = "color_display_images";
	static final String KEY_FONT_SIZE = "font_size";
	static final String KEY_LINE_SPACING = "line_spacing";
	static final String KEY_SENTENCE_HIGHLIGHT = "sentence_highlight";
	static final String KEY_TEXT_JUSTIFICATION = "text_justification";
	static final String KEY_VOICE_ENABLED = "voice_enabled";
	static final String KEY_VOICE_SPEED = "voice_speed";
	static final String KEY_VOICE_PITCH = "voice_pitch";
	static final String KEY_VOICE_PUNCTUATION = "voice_punctuation";
	static final String KEY_VOICE_SPEAK_PAGES = "voice_speak_pages";
	static final String KEY_EYES_FREE_TONES = "eyes_free_tones";

	// Keys read and written only through the helpers below.
	static final String KEY_EYES_FREE_MODE = "eyes_free_mode";
	static final String KEY_EYES_FREE_PREFERRED = "eyes_free_preferred";
	static final String KEY_EYES_FREE_CHOSEN = "eyes_free_chosen";
	static final String KEY_BACKGROUND_PLAY = "background_play";
	static final String KEY_STORAGE_FOLDER = "storage_folder";
	static final String KEY_SORT_TYPE = "sort_type";
	static final String KEY_NAVIGATION_TYPE = "navigation_type";
	static final String KEY_REVERSE_ORDER = "reverse_order";
	static final String KEY_DOC_PACK_COPIED = "doc_pack_copied";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The result is set up front, so leaving the screen in any way redraws the reader.
		setResult(RESULT_REDRAW);

		PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
		setPreferenceScreen(screen);

		/* display */
		PreferenceCategory display = addCategory(screen, "Display");
		addColor(display, KEY_COLOR_TEXT, "Text color", defaultTextColor);
		addColor(display, KEY_COLOR_SENTENCE, "Sentence highlight color", defaultSentenceColor);
		addColor(display, KEY_COLOR_SECTION, "Section highlight color", defaultSectionColor);
		addColor(display, KEY_COLOR_BACKGROUND, "Background color", defaultBackgroundColor);
		addCheckBox(display, KEY_DISPLAY_IMAGES, "Display images",
				"Show the images of a book", true);
		addList(display, KEY_FONT_SIZE, "Font size",
				new String[] { "Small", "Medium", "Large", "Larger", "Extra large", "Huge" },
				new String[] { "1.0em", "1.2em", "1.4em", "1.7em", "2.0em", "2.5em" }, "1.4em");
		addList(display, KEY_LINE_SPACING, "Line spacing",
				new String[] { "Single", "Normal", "One and a half", "Double" },
				new String[] { "1.0", "1.3", "1.5", "2.0" }, "1.3");
		addList(display, KEY_SENTENCE_HIGHLIGHT, "Sentence highlight",
				new String[] { "Color only", "Underline", "Bold" },
				new String[] { "none", "underline", "bold" }, "none");
		addList(display, KEY_TEXT_JUSTIFICATION, "Text justification",
				new String[] { "Justified", "Left", "Center", "Right" },
				new String[] { "justify", "left", "center", "right" }, "justify");

		/* voice */
		PreferenceCategory voice = addCategory(screen, "Voice");
		addCheckBox(voice, KEY_VOICE_ENABLED, "Voice enabled",
				"Read the text aloud", true);

		// The speed list offers the same rates as the speed keys of the reader.
		String[] speedValues = getResources().getStringArray(ArrayIds.speedValues);
		String[] speedEntryValues = new String[speedValues.length + 1];
		String[] speedEntries = new String[speedValues.length + 1];
		speedEntryValues[0] = "0.0";
		speedEntries[0] = "Speech engine default";
		for (int i = 0; i < speedValues.length; i++) {
			speedEntryValues[i + 1] = speedValues[i];
			speedEntries[i + 1] = speedValues[i] + "x";
		}
		addList(voice, KEY_VOICE_SPEED, "Voice speed", speedEntries, speedEntryValues, "0.0");

		addList(voice, KEY_VOICE_PITCH, "Voice pitch",
				new String[] { "Very low", "Low", "Normal", "High", "Very high" },
				new String[] { "0.5", "0.75", "1.0", "1.25", "1.5" }, "1.0");

		// Each value is "symbol|spoken name"; the chosen ones are joined with "~~".
		ListPreferenceMultiSelect punctuation = new ListPreferenceMultiSelect(this);
		punctuation.setKey(KEY_VOICE_PUNCTUATION);
		punctuation.setTitle("Speak punctuation");
		punctuation.setDialogTitle("Speak punctuation");
		punctuation.setSummary("Punctuation marks read aloud by name");
		punctuation.setEntries(new String[] { "Period", "Comma", "Question mark",
				"Exclamation mark", "Colon", "Semicolon", "Dash", "Quotation mark",
				"Open parenthesis", "Close parenthesis", "Slash", "Ampersand" });
		punctuation.setEntryValues(new String[] { ".|period", ",|comma", "?|question mark",
				"!|exclamation mark", ":|colon", ";|semicolon", "-|dash", "\"|quote",
				"(|open parenthesis", ")|close parenthesis", "/|slash", "&|ampersand" });
		punctuation.setDefaultValue("");
		voice.addPreference(punctuation);

		addCheckBox(voice, KEY_VOICE_SPEAK_PAGES, "Speak page numbers",
				"Read page numbers aloud", true);

		/* eyes-free mode */
		PreferenceCategory eyesFree = addCategory(screen, "Eyes-free mode");
		addCheckBox(eyesFree, KEY_EYES_FREE_PREFERRED, "Prefer eyes-free mode",
				"Always open books in eyes-free mode", false);
		addCheckBox(eyesFree, KEY_EYES_FREE_TONES, "Eyes-free tones",
				"Play a tone for each gesture", true);

		/* audio books */
		PreferenceCategory audio = addCategory(screen, "Audio books");
		addCheckBox(audio, KEY_BACKGROUND_PLAY, "Background play",
				"Keep playing when the player is left", false);

		/* storage */
		PreferenceCategory storage = addCategory(screen, "Storage");
		FolderSelectPreference folder = new FolderSelectPreference(this);
		folder.setKey(KEY_STORAGE_FOLDER);
		folder.setTitle("Storage folder");
		folder.setSummary("The folder that holds the library");
		storage.addPreference(folder);
	}

	private PreferenceCategory addCategory(PreferenceScreen screen, String title) {
		PreferenceCategory category = new PreferenceCategory(this);
		category.setTitle(title);
		screen.addPreference(category);
		return category;
	}

	private void addColor(PreferenceCategory category, String key, String title, int color) {
		ColorPreference preference = new ColorPreference(this, color);
		preference.setKey(key);
		preference.setTitle(title);
		preference.setDialogTitle(title);
		preference.setDefaultValue(color);
		category.addPreference(preference);
	}

	private void addCheckBox(PreferenceCategory category, String key, String title,
			String summary, boolean def) {
		CheckBoxPreference preference = new CheckBoxPreference(this);
		preference.setKey(key);
		preference.setTitle(title);
		preference.setSummary(summary);
		preference.setDefaultValue(def);
		category.addPreference(preference);
	}

	private void addList(PreferenceCategory category, String key, String title,
			String[] entries, String[] values, String def) {
		ListPreference preference = new ListPreference(this);
		preference.setKey(key);
		preference.setTitle(title);
		preference.setDialogTitle(title);
		preference.setEntries(entries);
		preference.setEntryValues(values);
		preference.setDefaultValue(def);
		category.addPreference(preference);
	}

	private static SharedPreferences getPrefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	private static void putBoolean(Context context, String key, boolean value) {
		SharedPreferences.Editor editor = getPrefs(context).edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * The library's sort order. Never null: an unknown stored value gives TITLE.
	 */
	public static SortType getSortType(Context context) {
		SortType sortType = SortType.fromValue(getPrefs(context).getInt(KEY_SORT_TYPE,
				SortType.TITLE.getValue()));
		return sortType != null ? sortType : SortType.TITLE;
	}

	public static void saveSortType(Context context, SortType sortType) {
		SharedPreferences.Editor editor = getPrefs(context).edit();
		editor.putInt(KEY_SORT_TYPE, sortType.getValue());
		editor.commit();
	}

	/**
	 * The folder the library lives under, as chosen with the storage folder preference. Defaults
	 * to the external storage directory.
	 */
	public static String getStorageLocation(Context context) {
		return getPrefs(context).getString(KEY_STORAGE_FOLDER,
				Environment.getExternalStorageDirectory().getAbsolutePath());
	}

	/**
	 * The folder the storage folder preference persists, where its chooser opens.
	 */
	public static String getFolderPath(Context context) {
		return getStorageLocation(context);
	}

	/**
	 * The folder where the file explorer starts looking for books, and whose disk space the
	 * library reports: the storage folder.
	 */
	public static String getBookDirectory(Context context) {
		return getStorageLocation(context);
	}

	/**
	 * Whether the reader should be in eyes-free mode: the mode last used, or always when eyes-free
	 * mode is preferred in the settings.
	 */
	public static boolean isEyesFreeMode(Context context) {
		return getPrefs(context).getBoolean(KEY_EYES_FREE_MODE, false)
				|| isEyesFreePreferred(context);
	}

	public static void setEyesFreeMode(Context context, boolean eyesFree) {
		putBoolean(context, KEY_EYES_FREE_MODE, eyesFree);
	}

	/**
	 * Whether eyes-free mode is set as preferred in the settings. While it is, the reader's menu
	 * cannot toggle the mode.
	 */
	public static boolean isEyesFreePreferred(Context context) {
		return getPrefs(context).getBoolean(KEY_EYES_FREE_PREFERRED, false);
	}

	/**
	 * Whether the user has answered the eyes-free question asked before the first book opens.
	 */
	public static boolean isEyesFreeModeChosen(Context context) {
		return getPrefs(context).getBoolean(KEY_EYES_FREE_CHOSEN, false);
	}

	public static void markEyesFreeModeChosen(Context context) {
		putBoolean(context, KEY_EYES_FREE_CHOSEN, true);
	}

	/**
	 * Stores the speech rate (a float string) that the reader reads as "voice_speed".
	 */
	public static void setPlaybackSpeed(Context context, String speed) {
		SharedPreferences.Editor editor = getPrefs(context).edit();
		editor.putString(KEY_VOICE_SPEED, speed);
		editor.commit();
	}

	public static boolean isBackgroundPlayEnabled(Context context) {
		return getPrefs(context).getBoolean(KEY_BACKGROUND_PLAY, false);
	}

	/**
	 * True when the voice is switched off in the settings.
	 */
	public static boolean isSpeechDisabled(Context context) {
		return !getPrefs(context).getBoolean(KEY_VOICE_ENABLED, true);
	}

	/**
	 * The navigation tab shown last, stored by its ordinal.
	 */
	public static NavigationType getNavigationType(Context context) {
		int ordinal = getPrefs(context).getInt(KEY_NAVIGATION_TYPE,
				NavigationType.MainNavigation.ordinal());
		NavigationType[] types = NavigationType.values();
		if (ordinal < 0 || ordinal >= types.length) {
			return NavigationType.MainNavigation;
		}
		return types[ordinal];
	}

	public static void setNavigationType(Context context, NavigationType navigationType) {
		SharedPreferences.Editor editor = getPrefs(context).edit();
		editor.putInt(KEY_NAVIGATION_TYPE, navigationType.ordinal());
		editor.commit();
	}

	public static boolean isReverseOrder(Context context) {
		return getPrefs(context).getBoolean(KEY_REVERSE_ORDER, false);
	}

	/**
	 * Whether the help book has already been copied into the library.
	 */
	public static boolean isDocPackCopied(Context context) {
		return getPrefs(context).getBoolean(KEY_DOC_PACK_COPIED, false);
	}

	public static void setDocPackCopied(Context context) {
		putBoolean(context, KEY_DOC_PACK_COPIED, true);
	}
}
