package com.draletro.mobile.daisy;

import android.graphics.drawable.AnimationDrawable;

/**
 * Runnable that starts an AnimationDrawable.
 */
final class AnimationStarter implements Runnable {
	final AudioPlayerActivity audioActivity;

	/** The AnimationDrawable that will be started. */
	private final AnimationDrawable drawable;

	/**
	 * Creates an <code>AnimationStarter</code> with the given
	 * <code>AnimationDrawable</code>.
	 * 
	 * @param animationDrawable
	 *            the <code>AnimationDrawable</code> to be started
	 */
	AnimationStarter(AudioPlayerActivity activity, AnimationDrawable animationDrawable) {
		audioActivity = activity;
		drawable = animationDrawable;
	}

	/**
	 * Wrapping start() in a Runnable lets the call be queued, for example with View.post, and run
	 * later on that thread.
	 */
	@Override
	public void run() {
		drawable.start();
	}
}
