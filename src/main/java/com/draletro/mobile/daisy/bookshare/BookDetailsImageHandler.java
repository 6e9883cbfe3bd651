/*
 * Runs on the handler's thread and puts the Bitmap stored under the image key of each message into
 * the activity's cover image view.
 */
package com.draletro.mobile.daisy.bookshare;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

final class BookDetailsImageHandler extends Handler
{
    final BookDetailsActivity activity;

    BookDetailsImageHandler(BookDetailsActivity bookDetailsActivity)
    {
        super();
        activity = bookDetailsActivity;
    }

    public final void handleMessage(Message message)
    {
        Bitmap bitmap = (Bitmap) message.getData().getParcelable("image");
        // A null bitmap clears the view.
        activity.coverImage.setImageBitmap(bitmap);
    }
}
