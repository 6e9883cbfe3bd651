/*
 * Maps app-facing names to layout ids from the generated R class. Several names point to the same
 * layout file, so editing one XML layout changes every screen that uses any of its aliases.
 * Removing or renaming a layout file breaks the matching line at build time.
 */
package com.draletro.mobile.daisy;

/**
 * Layout resources. Each field aliases the generated R value.
 */
public final class LayoutIds {
	public static final int LAYOUT_COLOR_PICKER = R.layout.layout_color_picker;
	public static final int LAYOUT_NAVIGATION_ROW = R.layout.layout_navigation_row;
	public static final int LAYOUT_SIMPLE_ITEM = R.layout.layout_simple_item;
	/**
	 * LISTING and list further down both inflate R.layout.list.
	 */
	public static final int LISTING = R.layout.list;
	/**
	 * MENU_GRID uses bookshare_menu_grid, a different file from the menu_grid behind menuGrid;
	 * MENU_ITEM and menuGridItem, however, share menu_grid_item.
	 */
	public static final int MENU_GRID = R.layout.bookshare_menu_grid;
	public static final int MENU_ITEM = R.layout.menu_grid_item;
	/**
	 * PERIODICAL_CATEGORY_ROW is the same layout as favoriteRow, and PERIODICAL_ROW the same as
	 * detailRow.
	 */
	public static final int PERIODICAL_CATEGORY_ROW = R.layout.favorite_row;
	public static final int PERIODICAL_ROW = R.layout.detail_row;
	public static final int audioPlayer = R.layout.audio_player;
	public static final int audio_test = R.layout.audio_test;
	public static final int bookDetails = R.layout.book_details;
	/**
	 * bookItem and bookStatusRow both resolve to book_status_row, and bookListItem reuses
	 * layout_simple_item, the same as LAYOUT_SIMPLE_ITEM.
	 */
	public static final int bookItem = R.layout.book_status_row;
	public static final int bookListItem = R.layout.layout_simple_item;
	/**
	 * bookListRow and book_list_item are two names for book_list_row.
	 */
	public static final int bookListRow = R.layout.book_list_row;
	public static final int bookListing = R.layout.book_listing;
	public static final int bookSearch = R.layout.book_search;
	public static final int bookSourceList = R.layout.book_source_list;
	/**
	 * bookSourceRow and sourceRow share source_row.
	 */
	public static final int bookSourceRow = R.layout.source_row;
	public static final int bookStatusRow = R.layout.book_status_row;
	public static final int book_list_item = R.layout.book_list_row;
	public static final int bookmarkList = R.layout.bookmark_list;
	/**
	 * bookmarkRow and bookmarkSlotRow share bookmark_slot_row.
	 */
	public static final int bookmarkRow = R.layout.bookmark_slot_row;
	public static final int bookmarkSlotRow = R.layout.bookmark_slot_row;
	public static final int bottomWordPanelLayout = R.layout.bottom_word_panel_layout;
	/**
	 * categoryItem and stringRow share string_row.
	 */
	public static final int categoryItem = R.layout.string_row;
	public static final int detailRow = R.layout.detail_row;
	public static final int editNoteDialog = R.layout.edit_note_dialog;
	public static final int eyes_free_mode_selection = R.layout.eyes_free_mode_selection;
	public static final int eyes_free_reader = R.layout.eyes_free_reader;
	public static final int favoriteRow = R.layout.favorite_row;
	public static final int iconTextRow = R.layout.icon_text_row;
	public static final int library = R.layout.library;
	public static final int library_footer = R.layout.library_footer;
	public static final int list = R.layout.list;
	public static final int listFooter = R.layout.list_footer;
	public static final int login = R.layout.login;
	public static final int manual_download = R.layout.manual_download;
	public static final int menuGrid = R.layout.menu_grid;
	public static final int menuGridItem = R.layout.menu_grid_item;
	public static final int moreFooter = R.layout.more_footer;
	public static final int navigation = R.layout.navigation;
	/**
	 * navigation_row is the same layout as LAYOUT_NAVIGATION_ROW.
	 */
	public static final int navigation_row = R.layout.layout_navigation_row;
	public static final int reader = R.layout.reader;
	public static final int sourceRow = R.layout.source_row;
	public static final int stringRow = R.layout.string_row;
	public static final int topWordPanelLayout = R.layout.top_word_panel_layout;
}
