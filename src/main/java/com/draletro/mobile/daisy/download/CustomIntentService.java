/*
 * Runs as a started, unbound Android service. onCreate starts a minimum-priority HandlerThread,
 * and each start request is sent with its intent and start id as a message to a ServiceHandler on
 * that thread's looper. onCreate must run before onStart so the handler exists, and onDestroy
 * quits the looper.
 */
package com.draletro.mobile.daisy.download;

import android.app.Service;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

public abstract class CustomIntentService extends Service {

    private String name;
    private boolean redeliver;

    public CustomIntentService(String name) {
        this.name = name;
    }

    public void onCreate() {
        super.onCreate();
        HandlerThread thread = new HandlerThread("IntentService[" + name + "]");
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
        looper = thread.getLooper();
        handler = new ServiceHandler(this, looper);
    }

    public void onStart(Intent intent, int startId) {
        Message msg = handler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        handler.sendMessage(msg);
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent, startId);
        // Returns START_NOT_STICKY unless redeliver is set, in which case the system redelivers
        // the intent after the service is killed.
        return redeliver ? START_REDELIVER_INTENT : START_NOT_STICKY;
    }

    public void onDestroy() {
        looper.quit();
    }

    public IBinder onBind(Intent intent) {
        return null;
    }

    protected abstract void onHandleIntent();

    private volatile Looper looper;
    private volatile ServiceHandler handler;
}
