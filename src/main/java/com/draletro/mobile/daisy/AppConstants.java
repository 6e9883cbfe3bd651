/*
 * Maps app-facing names to drawable ids from the generated R class, so callers reach icons and
 * backgrounds through this class instead of R. Renaming or removing a drawable file changes its
 * generated R field, so the matching line here must change with it or the build fails.
 */
package com.draletro.mobile.daisy;

/**
 * Icons and backgrounds. Each field aliases the generated R value.
 */
public final class AppConstants {
	public static final int ICON_DOWNLOAD = R.drawable.icon_download;
	/**
	 * ICON_FILE and file_icon below point to two different drawables, icon_file and file_icon, not
	 * to one shared image.
	 */
	public static final int ICON_FILE = R.drawable.icon_file;
	/**
	 * ICON_FOLDER and folder_icon likewise name separate drawables, as do ICON_UP and up_icon
	 * further down.
	 */
	public static final int ICON_FOLDER = R.drawable.icon_folder;
	public static final int ICON_MANUAL = R.drawable.icon_manual;
	/**
	 * ICON_MANUAL_DONE and ICON_MANUAL_PENDING each point to their own drawable rather than
	 * reusing icon_manual.
	 */
	public static final int ICON_MANUAL_DONE = R.drawable.icon_manual_done;
	public static final int ICON_MANUAL_PENDING = R.drawable.icon_manual_pending;
	public static final int ICON_PERIODICAL = R.drawable.icon_periodical;
	public static final int ICON_UP = R.drawable.icon_up;
	public static final int background = R.drawable.background;
	public static final int bookmarkEmptyIcon = R.drawable.bookmark_empty_icon;
	public static final int bookmarkFullIcon = R.drawable.bookmark_full_icon;
	public static final int bookshareIcon = R.drawable.bookshare_icon;
	public static final int favoritePeriodicals = R.drawable.favorite_periodicals;
	public static final int file_icon = R.drawable.file_icon;
	public static final int folder_icon = R.drawable.folder_icon;
	public static final int latestBooks = R.drawable.latest_books;
	public static final int librivoxIcon = R.drawable.librivox_icon;
	public static final int listIconFirst = R.drawable.list_icon_first;
	public static final int listIconFourth = R.drawable.list_icon_fourth;
	public static final int listIconThird = R.drawable.list_icon_third;
	public static final int main_nav_icon = R.drawable.main_nav_icon;
	public static final int manualTransferIcon = R.drawable.manual_transfer_icon;
	public static final int markedIcon = R.drawable.marked_icon;
	public static final int pages_icon = R.drawable.pages_icon;
	public static final int periodicals = R.drawable.periodicals;
	public static final int popularBooks = R.drawable.popular_books;
	public static final int search = R.drawable.search;
	public static final int unavailableIcon = R.drawable.unavailable_icon;
	public static final int unmarkedIcon = R.drawable.unmarked_icon;
	public static final int up_icon = R.drawable.up_icon;
	public static final int voiceSearch = R.drawable.voice_search;
}
