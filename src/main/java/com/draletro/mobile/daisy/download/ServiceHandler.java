/*
 * Each message runs one whole download pass of the service on this looper's thread, then asks the
 * service to stop for the start id in arg1.
 */
package com.draletro.mobile.daisy.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class ServiceHandler extends Handler {
    final CustomIntentService service;

    public ServiceHandler(CustomIntentService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public final void handleMessage(Message msg) {
        CustomIntentService custom = this.service;
        Object object = msg.obj;
        custom.onHandleIntent();
        // stopSelf with a start id does nothing if a newer start command has since arrived, so
        // later requests keep the service alive.
        this.service.stopSelf(msg.arg1);
    }
}
