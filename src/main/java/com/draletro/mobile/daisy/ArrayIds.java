package com.draletro.mobile.daisy;

/**
 * Array resources. Each field aliases the generated R value.
 */
public final class ArrayIds {
	public static final int sleepTimerOptions = R.array.sleepTimerOptions;
	public static final int sleepTimerValues = R.array.sleepTimerValues;
	public static final int sortTypeValues = R.array.sortTypeValues;
	public static final int sort_options = R.array.sort_options;
	public static final int speedValues = R.array.speedValues;
}
