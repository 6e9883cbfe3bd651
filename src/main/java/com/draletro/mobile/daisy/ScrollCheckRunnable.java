package com.draletro.mobile.daisy;

import android.app.Activity;
import android.util.Log;

import com.draletro.mobile.daisy.reader.SpeechControlListener;

/**
 * Checks whether the element being read is still inside
 * the visible window and scrolls back to it if it isn't.
 */
final class ScrollCheckRunnable implements Runnable 
{
	final TextReaderGlue glue;
	private final int yBottom;
	private final int yTop;
	
	/**
	 * y1 is kept as the bottom and y2 as the top, both in unscaled page units.
	 */
	ScrollCheckRunnable(TextReaderGlue glue,int y1,int y2)
	{
		this.glue = glue;
		this.yBottom = y1;
		this.yTop = y2;
	}
	
	public final void run() 
	{
		// Scaled to screen pixels: at scale 2, a bottom of 300 becomes 600.
		int scaledYBottom = (int)(yBottom * glue.webView.getScale());
		int scaledYTop = (int)(yTop * glue.webView.getScale());
		
		Log.d("TextReaderGlue","scaledYTop, scaledYBottom: " + scaledYTop + "/" + scaledYBottom);
		
		Log.d("TextReaderGlue","WebView.getHeight(): " + glue.webView.getHeight());
		Log.d("TextReaderGlue","ScrollBound: " + glue.webView.getBoundTop() + "/"
				+ glue.webView.getBoundBottom());
		Log.d("TextReaderGlue","Visible Window: " + glue.webView.getScrollTop() + "/"
				+ glue.webView.getScrollBottom());
		
		// don't let the scrolling over-scroll the window bounds (-1 means no bounds are set)
		if (glue.webView.getBoundBottom() != -1
				&& (scaledYTop + glue.webView.getHeight()) > glue.webView.getBoundBottom())
		{
			// Clamps the target so the view never scrolls past the bound: bound bottom 2000 and
			// height 800 give top 1200, bottom 2000.
			scaledYTop = glue.webView.getBoundBottom() - glue.webView.getHeight();
			scaledYBottom = scaledYTop + glue.webView.getHeight();
			
			Log.d("TextReaderGlue","Updated scaledYVals to " + scaledYTop + "/" + 
					scaledYBottom + " because it's overscolling our bottom bounds");
		}

		// we want to check to see if our element is floating outside the visible
		// window.  If it is, then we will scroll back to it to keep the currently
		// read text in the forefront of the user's vision.
		if (scaledYBottom > glue.webView.getScrollBottom())
		{
			((Activity) glue.context).runOnUiThread(new ScrollRunnable(glue,scaledYTop));

			Log.d("TextReaderGlue",
					"Scrolled because our bottom is lower than the visible bottom");
		}
		else if (scaledYBottom < glue.webView.getScrollTop())
		{
			((Activity) glue.context).runOnUiThread(new ScrollRunnable(glue,scaledYTop));

			Log.d("TextReaderGlue",
					"Scrolled because our bottom is higher than the visible t");
		}
		
		// While the glue isn't ready, every check also calls onStart2 and refreshes the reader
		// info.
		if (!glue.ready)
		{
			((SpeechControlListener) glue.context).onStart2();
			
			glue.markReady();
		}
	}

}
