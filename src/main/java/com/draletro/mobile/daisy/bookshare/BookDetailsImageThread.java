/*
 * Background thread that downloads the image at url, decodes it into a Bitmap, and passes it to
 * the handler in a message bundle under the image key.
 */
package com.draletro.mobile.daisy.bookshare;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

final class BookDetailsImageThread extends Thread
{
    final BookDetailsActivity activity;
    Handler handler;
    String url;

    BookDetailsImageThread(BookDetailsActivity activity2, Handler handler2, String s)
    {
        super();
        activity = activity2;
        url = s;
        handler = handler2;
    }

    public final void run()
    {
        try
        {
            // openStream, not getContent: a JVM's getContent gives an image producer for image
            // types, not a stream.
            Bitmap bitmap = BitmapFactory.decodeStream((new URL(url)).openStream());
            // decodeStream returns null for data it cannot decode, and that null is still sent.
            Bundle bundle = new Bundle();
            Message message = handler.obtainMessage();
            bundle.putParcelable("image", bitmap);
            message.setData(bundle);
            handler.sendMessage(message);
            return;
        }
        catch(MalformedURLException _ex) { 
        	// A bad URL or failed read ends the thread with no message, so the cover stays as it
        	// was.
        	return;
        }
        catch(IOException _ex) { 
        	return;
        }
    }
}
