/*
 * Routes system broadcasts to the reader activity. An unmounted or ejected medium calls
 * onMediaEjected, screen off calls onScreenOff and sets the activity's paused flag, and screen on
 * clears that flag.
 */
package com.draletro.mobile.daisy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

final class MediaStateReceiver extends BroadcastReceiver
{
    final AbstractReaderActivity activity;

    MediaStateReceiver( AbstractReaderActivity t)
    {
        super();
        activity = t;
    }

    @Override
    public final void onReceive(Context c, Intent inte)
    {
        String act = inte.getAction();
        Log.d("AbstractReader", "Received action: " + act);

        // Unmount and eject lead to the same handler, so a removal that sends both broadcasts
        // calls onMediaEjected once for each.
        if ( act.equals(Intent.ACTION_MEDIA_UNMOUNTED) )
        {
            activity.onMediaEjected(c);
        }
        else if ( act.equals(Intent.ACTION_MEDIA_EJECT) )
        {
            activity.onMediaEjected(c);
        }
        else if ( inte.getAction().equals(Intent.ACTION_SCREEN_OFF) )
        {
            // Call the screen off event
            activity.onScreenOff();
            activity.paused = true;
        }
        else if ( inte.getAction().equals(Intent.ACTION_SCREEN_ON) )
        {
            // Screen on only clears the paused flag; nothing is resumed from here.
            activity.paused = false;
        }
    }
}
