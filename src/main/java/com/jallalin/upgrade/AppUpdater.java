package com.jallalin.upgrade;

import java.io.File;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;

/**
 * Downloads the new package (through DownloadTask) and hands it to the system installer.
 */
final class AppUpdater {

    final AppInfo appInfo;

    final ProgressDialog progressDialog;

    final Context context;

    final UpdateSettings settings;

    /**
     * Receives the download's progress; bound to the thread that builds the updater (the main
     * thread).
     */
    final DownloadProgressHandler handler;

    AppUpdater(AppInfo appInfo, ProgressDialog progressDialog, Context context) {
        this.appInfo = appInfo;
        this.progressDialog = progressDialog;
        this.context = context;
        this.settings = new UpdateSettings(context.getPackageName());
        this.handler = new DownloadProgressHandler(this);
        if (progressDialog != null)
            progressDialog.show();
    }

    /**
     * Called from the download thread.
     */
    final void sendProgress(long downloadedBytes, long totalBytes) {
        Bundle data = new Bundle();
        data.putLong("downloaded_bytes", downloadedBytes);
        data.putLong("total_bytes", totalBytes);
        send(data);
    }

    /**
     * Called from the download thread.
     */
    final void sendError(String error) {
        Bundle data = new Bundle();
        data.putString("dl_error", error);
        send(data);
    }

    /**
     * Called from the download thread.
     */
    final void sendSuccess(String filePath) {
        Bundle data = new Bundle();
        data.putBoolean("dl_success", true);
        data.putString("dl_filePath", filePath);
        send(data);
    }

    private void send(Bundle data) {
        Message message = handler.obtainMessage();
        message.setData(data);
        handler.sendMessage(message);
    }

    /**
     * Runs on the main thread once the package is on disk.
     */
    final void onDownloadComplete(String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
