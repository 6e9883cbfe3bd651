package com.draletro.mobile.daisy;

/**
 * Raw sounds of the eyes-free view. Each field aliases the generated R value.
 */
public final class SoundIds {
	public static final int jump_backward = R.raw.jump_backward;
	public static final int jump_forward = R.raw.jump_forward;
	public static final int pause_resume = R.raw.pause_resume;
	public static final int secondary_tone = R.raw.secondary_tone;
	public static final int section_next = R.raw.section_next;
	public static final int section_prev = R.raw.section_prev;
}
