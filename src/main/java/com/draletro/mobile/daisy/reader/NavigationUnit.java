/*
 * Five word and character navigation steps, including spelling a word.
 */
package com.draletro.mobile.daisy.reader;

public enum NavigationUnit {

	NEXT_WORD, PREV_WORD, SPELL_WORD, NEXT_CHAR, PREV_CHAR;
}
