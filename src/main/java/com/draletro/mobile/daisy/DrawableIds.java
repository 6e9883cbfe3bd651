package com.draletro.mobile.daisy;

/**
 * Drawables of the Bookshare menu grid. Each field aliases the generated R value.
 */
public final class DrawableIds {
	public static final int IMAGE_BOOKCATEGORIES = R.drawable.image_bookcategories;
	public static final int IMAGE_FAV_PERIODICALS = R.drawable.image_fav_periodicals;
	public static final int IMAGE_LATESTBOOKS = R.drawable.image_latestbooks;
	public static final int IMAGE_PERIODICALS = R.drawable.image_periodicals;
	public static final int IMAGE_POPULAR_BOOKS = R.drawable.image_popular_books;
	public static final int IMAGE_SEARCH = R.drawable.image_search;
	public static final int IMAGE_VOICE_SEARCH = R.drawable.image_voice_search;
}
