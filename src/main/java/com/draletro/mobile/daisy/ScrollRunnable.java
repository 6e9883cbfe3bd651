/*
 * Runnable posted to the UI thread that scrolls the reader's web view vertically to an offset
 * fixed at construction.
 */
package com.draletro.mobile.daisy;

import android.util.Log;

/**
 * Scrolls the web view to the given vertical offset
 */
final class ScrollRunnable implements Runnable
{
    final TextReaderGlue glue;
    private int scrollY = 0;
    
    public ScrollRunnable(final TextReaderGlue glue, final int sY)
    {
        this.glue = glue;
        scrollY = sY;
        // Logged when the runnable is created, not when it runs, so the log shows requests even if
        // the scroll is later skipped.
        Log.d("TextReaderGlue","SCROLLER EVENT: " + sY);
    }
    
    public final void run()
    {
        // The runnable executes some time after it was posted, so the view may be gone or the
        // reader stopped by then; either case skips the scroll.
        if ((glue.webView!=null)&&(!glue.stopped))
        {
            // The horizontal offset is reset to 0; callers pass y already multiplied by the view's
            // scale, as ScrollCheckRunnable does.
            glue.webView.scrollTo(0,scrollY);
        }
    }
}
