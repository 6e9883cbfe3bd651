package com.draletro.mobile.daisy;

import android.util.Log;

/**
 * Scales the given coordinates by the web view's
 * current zoom before passing them on to it.
 */
final class ZoomRunnable implements Runnable
{
	private final int startX;
	private final int startY;
	private final int extent;
	final TextReaderGlue glue;
	
	ZoomRunnable(TextReaderGlue glue,int x,int y, int extent)
	{
		this.glue = glue;
		startX = x;
		startY = y;
		this.extent = extent;
	}
	
	public final void run()
	{
		// Coordinates are in unscaled page units: at scale 1.5, x = 100 becomes 150 before
		// setScrollBounds.
		glue.webView.setScrollBounds((int)(startX * glue.webView.getScale()),(int)(startY * glue.webView.getScale()),
				(int)(extent * glue.webView.getScale()));
		
		Log.d("TextReaderGlue","Scale: " + glue.webView.getScale());
	}
}
