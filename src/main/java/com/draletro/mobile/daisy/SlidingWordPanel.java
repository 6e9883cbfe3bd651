package com.draletro.mobile.daisy;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * This is a container for the word information view. Basically, it
 * implements the sliding panel transition for the text highlight.
 *
 */
public class SlidingWordPanel extends LinearLayout {
	
	// Length of the slide transition
	private int animationDuration = 250;

    /**
     * Holds the state after the last toggle, so repeated show or hide calls do not restart the
     * animation.
     */
    private boolean shown = false;
    /**
     * Chooses the edge the panel slides from and which corner images get touch listeners.
     */
    private boolean atTop = true;	

	/** Listener attached to the sliding animation that hides the panel. */
    Animation.AnimationListener animationListener = new HideOnAnimationEnd(this);
	
	public SlidingWordPanel(Context context, AttributeSet attrs) {
	        super(context, attrs);

			// Retrieve the XML configuration for this view.
			TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.styleableFrameAttrs, 0, 0);
			// Duration comes from index 0 of the styleable attributes and falls back to 250 ms.
			animationDuration = a.getInt(0, 250);
			// A TypedArray must be recycled once its values are read.
			a.recycle();
	    }
	
	/**
	 * Bind the activity as touch and click listener to the controls in the word highlight region.
	 * 
	 * @param activity the activity to bind to the view in the word highlight.
	 */
	public final void bindTouchListeners(Activity activity) {
		// The activity must be a TextReaderActivity or the cast fails. Call this after setAtTop,
		// since only the images for the current edge are bound.
		if (atTop) {
	        bindListeners((ImageView) this.findViewById(ViewIds.word_panel_top_left), (TextReaderActivity) activity);
			bindListeners((ImageView) this.findViewById(ViewIds.word_panel_top_right), (TextReaderActivity) activity);
		} else {
	        bindListeners((ImageView) this.findViewById(ViewIds.word_panel_bottom_left), (TextReaderActivity) activity);
			bindListeners((ImageView) this.findViewById(ViewIds.word_panel_bottom_middle), (TextReaderActivity) activity);
	        bindListeners((ImageView) this.findViewById(ViewIds.word_panel_bottom_right), (TextReaderActivity) activity);
		}
	}
	
	/**
	 * The touch listener only tints the image and returns false, so the click listener still
	 * receives the click.
	 */
	private static void bindListeners(ImageView image, TextReaderActivity activity) {
		image.setOnTouchListener(activity);
		image.setOnClickListener(activity);
	}
	
	/**
	 * Set whether or not the word highlight is at the top of the screen.
	 * Note, this does not show the highlight. That must be done separately.
	 * 
	 * @param atTop Whether or not the highlight region is at the top.
	 */
	public final void setAtTop(boolean atTop) {
		this.atTop = atTop;
	}
	
	/**
	 * Sets the word panel to use the text as the current highlighted text and shows the redundant highlight container.
	 * 
	 * @param text The word that is highlighted.
	 */
	public final void showText(String text) {
		((TextView) this.findViewById(ViewIds.word_panel_text)).setText(text);
		show();
	}
	
	/**
	 * Shows the redundant word panel
	 */
	public final void show() {
		if (!shown) {
			this.toggleAnimation();
		}
	}
	
	/**
	 * Hides the redundant word panel.
	 */
	public final void hide() {
		if (shown) {
			this.toggleAnimation();
		}
	}
	
	/**
	 * Does a "sliding panel" style animation to show/hide the redundant word view.
	 *
	 */
	private void toggleAnimation() {
		
		TranslateAnimation listAnimator = null;
		
		// Flipped before building the animation, so the branch below follows the target state.
		shown = !shown;
		
		// Animate.
		if (shown) {
			// Made visible before sliding in so the motion is drawn. Hiding is left to the
			// listener at animation end.
			this.setVisibility(View.VISIBLE);
			if (atTop) {
				// Slides from one panel height above its place down to 0. With a height of 120 px
				// it starts at -120. Before the first layout the height is 0, so the slide covers
				// no distance.
				listAnimator = new TranslateAnimation(
		                Animation.ABSOLUTE, 0.0f,
		                Animation.ABSOLUTE, 0.0f,
		                Animation.ABSOLUTE, 0 - this.getHeight(),
		                Animation.ABSOLUTE, 0.0f );
			} else {
				// Mirror case: starts one panel height below and rises to 0.
				listAnimator = new TranslateAnimation(
		                Animation.ABSOLUTE, 0.0f,
		                Animation.ABSOLUTE, 0.0f,
		                Animation.ABSOLUTE, this.getHeight(),
		                Animation.ABSOLUTE, 0.0f );
				
			}
		} else {
			if (atTop) {
				listAnimator = new TranslateAnimation(
		                Animation.ABSOLUTE, 0.0f,
		                Animation.ABSOLUTE, 0.0f,
		                Animation.ABSOLUTE, 0.0f,
		                Animation.ABSOLUTE, 0 - this.getHeight()
		                );
			} else {
				listAnimator = new TranslateAnimation(
		                Animation.ABSOLUTE, 0.0f,
		                Animation.ABSOLUTE, 0.0f,
		                Animation.ABSOLUTE, 0.0f,
		                Animation.ABSOLUTE, this.getHeight()
		                );
			}
			// Only the hide animation gets the listener, which hides the panel when the slide
			// ends.
			listAnimator.setAnimationListener(animationListener);
		}
		
		listAnimator.setDuration(animationDuration);
		listAnimator.setInterpolator(new AccelerateInterpolator(1.0f));
		this.startAnimation(listAnimator);		
	}
}
