/*
 * Turns download messages into progress-dialog updates on the handler's thread. The keys present
 * in the bundle decide the case, checked in order: progress, then error, then success.
 */
package com.jallalin.upgrade;

import android.os.Handler;
import android.os.Message;

final class DownloadProgressHandler extends Handler {

    final AppUpdater updater;

    DownloadProgressHandler(AppUpdater updater) {
        this.updater = updater;
    }

    @Override
    public final void handleMessage(Message message) {

        if (message.getData().containsKey("downloaded_bytes")) {
            long totalBytes = message.getData().getLong("total_bytes");
            long downloadedBytes = message.getData().getLong("downloaded_bytes");
            // Percentage done; 512 of 2048 bytes gives 25.0, which the cast truncates to 25.
            double progress = (double) downloadedBytes / (double) totalBytes * 100d;
            if (updater.progressDialog != null)
                updater.progressDialog.setProgress((int) progress);
        } else
        if (message.getData().containsKey("dl_error")) {
            String error = message.getData().getString("dl_error");
            if (updater.progressDialog != null)
                updater.progressDialog.setMessage("Error: " + error);
        } else
        if (message.getData().containsKey("dl_success")) {
            // The file path is read from a key other than the one that marks success.
            String filePath = message.getData().getString("dl_filePath");
            if (updater.progressDialog != null)
                updater.progressDialog.dismiss();
            // Runs whether or not a progress dialog exists.
            updater.onDownloadComplete(filePath);
        }
    }
}
