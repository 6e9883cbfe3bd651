package com.draletro.mobile.daisy;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the view once the animation is complete
 * 
 */
final class HideOnAnimationEnd implements Animation.AnimationListener
{
	/** The panel that this is bound to */
	final SlidingWordPanel panel;

	HideOnAnimationEnd( SlidingWordPanel p)
	{
		panel = p;
	}

	@Override
	public final void onAnimationEnd(Animation a)
	{
		panel.setVisibility(View.GONE);
	}

	@Override
	public final void onAnimationRepeat(Animation a)

	{
		// Do nothing
	}

	@Override
	public final void onAnimationStart(Animation a)

	{
		// Do nothing
	}
}
