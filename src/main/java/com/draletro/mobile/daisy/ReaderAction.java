/*
 * Lists the commands that TextReaderGlue posts to its playback thread through setEvent.
 */
package com.draletro.mobile.daisy;

public enum ReaderAction
{
	JUMP_FORWARD,

	JUMP_BACKWARD,

	PAUSE_RESUME,

	READ_CURRENT_SENTENCE,

	SECTION_PREV,

	SECTION_NEXT,

	SAVE_BOOKMARK,

	LOAD_BOOKMARK,

	NAVIGATION,

	OTHER,

	UNKNOWN
}
