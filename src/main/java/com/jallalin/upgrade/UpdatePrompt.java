package com.jallalin.upgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;

/**
 * Owns the upgrade prompt. The check starts from the Application, before any activity exists, so
 * the prompt follows the app's activities and shows on the current one once a newer version is
 * known.
 */
final class UpdatePrompt implements Application.ActivityLifecycleCallbacks {

    /**
     * The activity dialogs are shown on; null while the app has none.
     */
    static Context context;

    Activity activity;

    boolean showing;

    AlertDialog dialog;

    ProgressDialog progressDialog;

    private final UpgradePromptHandler handler;

    /**
     * A newer version not yet offered; only touched on the main thread.
     */
    private AppInfo pending;

    /**
     * Must be built on the main thread.
     */
    UpdatePrompt(Application application) {
        handler = new UpgradePromptHandler(this);
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * May be called from any thread.
     */
    final void offer(final AppInfo appInfo) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                pending = appInfo;
                showIfReady();
            }
        });
    }

    private void showIfReady() {
        if (pending == null || activity == null || showing)
            return;

        // Shown by AppUpdater once the user accepts; the download handler fills it in percent.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle("Downloading Upgrade");
        progressDialog.setMessage("Downloading...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);

        Bundle data = new Bundle();
        data.putSerializable("apk_info", pending);
        pending = null;
        Message message = handler.obtainMessage();
        message.setData(data);
        handler.sendMessage(message);
    }

    @Override
    public final void onActivityResumed(Activity resumed) {
        context = resumed;
        activity = resumed;
        showIfReady();
    }

    @Override
    public final void onActivityDestroyed(Activity destroyed) {
        if (activity == destroyed) {
            context = null;
            activity = null;
        }
    }

    @Override
    public final void onActivityCreated(Activity created, Bundle savedInstanceState) {
    }

    @Override
    public final void onActivityStarted(Activity started) {
    }

    @Override
    public final void onActivityPaused(Activity paused) {
    }

    @Override
    public final void onActivityStopped(Activity stopped) {
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
