/*
 * A WebView that can confine vertical scrolling to a band set by setScrollBounds and reports a
 * matching scroll range. It turns D-pad and Enter presses into word-navigation events for a
 * WordEventListener, and the view's own accessibility events are dropped.
 */
package com.draletro.mobile.daisy;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;
import android.webkit.WebView;

import com.draletro.mobile.daisy.reader.NavigationUnit;
import com.draletro.mobile.daisy.reader.WordEventListener;

public class TextReaderWebView extends WebView
{
    protected WordEventListener listener = null;

    /**
     * -1 on either bound turns off clamping in scrollTo and the custom range in
     * computeVerticalScrollRange.
     */
    private int boundTop = -1;
    private int boundBottom = -1;
    private int docHeight = -1;


    public TextReaderWebView(Context context)
    {
        super(context);
    }

    public TextReaderWebView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public TextReaderWebView(Context c, AttributeSet a)
    {
        super(c, a);
    }

    public final int getScrollTop()
    {
        return getScrollY();
    }

    public final int getScrollBottom()
    {
        return getScrollY() + getHeight();
    }

    public final void setScrollBounds(int top, int bottom, int documentHeight)
    {
        Log.d("TextReaderWebView", "Set scroll bounds to:" + top + " -> " + bottom + " | Doc Height: " + documentHeight);
        boundTop = top;
        boundBottom = bottom;
        docHeight = documentHeight;

        // A band too low to fill one screen is pulled up to end at the document bottom. With view
        // height 800 and document 2000, top 1500 becomes top 1200 and bottom 2000, replacing the
        // given bottom.
        if ( boundTop + getHeight() > documentHeight )
        {
            boundTop = documentHeight - getHeight();
            boundBottom = boundTop + getHeight();
            Log.d("TextReaderWebView", "DocHeight FIXED scroll bounds to:" + boundTop + " -> " + boundBottom + " | Doc Height: " + documentHeight);
        }
    }


    public final int getBoundBottom()
    {
        return this.boundBottom;
    }

    public final int getBoundTop()
    {
        return this.boundTop;
    }

    /**
     * Wraps the browser's scrolling and restricts the panning to only the
     * highlighted area.
     */
    @Override
    public void scrollTo(int l, int y)
    {
        Log.d("TextReaderWebView", "Orig Scroll to!" + y);
        Log.d("TextReaderWebView", "bounds:" + boundTop + " -> " + boundBottom);
        if ( boundTop != -1 && boundBottom != -1 )
        {
            // Clamps y into [boundTop, boundBottom - height], and the lower limit wins when the
            // band is shorter than the view. With top 100, bottom 1000 and height 800, y 500
            // becomes 200 and y 50 becomes 100.
            int maxTopPosition = boundBottom - this.getHeight();

            Log.d("TextReaderWebView", "scaled getHeight(): " + this.getHeight() + ", maxTopPosition: " + maxTopPosition);

            if ( y > maxTopPosition )
            {
                y = maxTopPosition;
            }

            if ( y < boundTop )
            {
                y = boundTop;
            }

            Log.d("TextReaderWebView", "Fixed Scroll to!" + y);
        }
        super.scrollTo(l, y);
    }

    /**
     * Returns the size of the bounded document area (the larger of ytop + screen size
     * and ybottom) so the scroller matches the bounded area.
     */
    @Override
    protected int computeVerticalScrollRange()
    {
        int size;
        if ( boundTop != -1 && boundBottom != -1 )
        {
            // Uses the bottom, or top plus view height when that is larger, so the range spans at
            // least one screen from the top. Top 100, bottom 500 and height 800 give 900.
            if ( boundTop + getHeight() > boundBottom )
            {
                Log.d("TextReaderWebView", "computeVerticalScrollRange: " + (boundTop + getHeight()) + " (ytop+getheight)");
                size = boundTop + getHeight();
            }
            else
            {
                Log.d("TextReaderWebView", "computeVerticalScrollRange: " + boundBottom + " (ybottom)");
                size = boundBottom;
            }
        }
        else
        {
            size = super.computeVerticalScrollRange();
        }

        return size;
    }

    /**
     * Swallows all accessibility events
     *
     * @param eventType The type of event being sent.
     */
    @Override
    public void sendAccessibilityEvent(int eventType)
    {
        // Do nothing
    }

    /**
     * Swallows all unchecked accessibility events
     *
     * @param event The event to send.
     */
    @Override
    public void sendAccessibilityEventUnchecked(AccessibilityEvent event)
    {
        // Do nothing
    }

    public final void setListener(WordEventListener glue)
    {
        listener = glue;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        Log.d("TextReaderWebView", "Key event: " + keyCode);

        // Repeated key events are consumed without any action
        if ( event.getRepeatCount() > 0 )
        {
            return true;
        }
        else if ( listener == null )
        {
            // Return the normal result of the key being pressed
            return super.onKeyDown(keyCode, event);
        }
        else
        {
            // Down and up step words, left and right step characters, and Enter and D-pad center
            // both spell the word. These keys are consumed, so the WebView's own handling of them
            // is skipped.
            switch ( keyCode )
            {
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    listener.onWordEvent(NavigationUnit.NEXT_WORD);
                    return true;

                case KeyEvent.KEYCODE_DPAD_UP:
                    listener.onWordEvent(NavigationUnit.PREV_WORD);
                    return true;

                case KeyEvent.KEYCODE_DPAD_LEFT:
                    listener.onWordEvent(NavigationUnit.PREV_CHAR);
                    return true;

                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    listener.onWordEvent(NavigationUnit.NEXT_CHAR);
                    return true;

                case KeyEvent.KEYCODE_ENTER:
                    listener.onWordEvent(NavigationUnit.SPELL_WORD);
                    return true;

                case KeyEvent.KEYCODE_DPAD_CENTER:
                    listener.onWordEvent(NavigationUnit.SPELL_WORD);
                    return true;

                default:
                    // Return the normal result of the key being pressed because we don't want to handle the event
                    return super.onKeyDown(keyCode, event);
            }

        }
    }
}
