/*
 * Fetches the package file on a worker thread and reports to the updater: progress after each
 * chunk written, then either the saved file's absolute path or an UpdateServiceException's
 * message. The app record, server settings and context all come from the updater.
 */
package com.jallalin.upgrade;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.net.Uri;

/**
 * Downloads the package file on a worker thread and reports to the updater's handler.
 */
final class DownloadTask implements Runnable {

    private final AppUpdater updater;

    DownloadTask(AppUpdater updater) {
        this.updater = updater;
    }

    @Override
    public final void run() {
        try {
            updater.sendSuccess(download().getAbsolutePath());
        } catch (UpdateServiceException ex) {
            updater.sendError(ex.getMessage());
        }
    }

    /**
     * GET {base}/apps/{id}/download answers the package file; it goes to the app's external files
     * folder, where the installer can read it.
     */
    private File download() throws UpdateServiceException {
        AppInfo appInfo = updater.appInfo;
        String url = updater.settings.getBaseUrl() + "/apps/" + Uri.encode(appInfo.getAppId()) + "/download";

        // External storage may be unavailable, in which case there is no folder and nothing is
        // requested.
        File folder = updater.context.getExternalFilesDir(null);
        if (folder == null)
            throw new DownloadUpdateException("No storage for the download");
        // Named by id and version code, so app "x" at version 12 lands in x-12.apk, and a second
        // download of the same version overwrites that file.
        File file = new File(folder, appInfo.getAppId() + "-" + appInfo.getVersionCode() + ".apk");

        HttpURLConnection connection;
        InputStream in;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            int response = connection.getResponseCode();
            if (response != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                throw new NetworkUpdateException("Server answered " + response);
            }
            in = connection.getInputStream();
        } catch (IOException ex) {
            throw new NetworkUpdateException("Cannot reach the update server");
        }

        // The record's size is the total.
        long totalBytes = appInfo.getSize();
        long downloadedBytes = 0;
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    downloadedBytes += read;
                    // Reported after every chunk, so a 20000-byte file read in full 8192-byte
                    // chunks gives three updates: 8192, 16384 and 20000.
                    updater.sendProgress(downloadedBytes, totalBytes);
                }
            } finally {
                out.close();
            }
        } catch (IOException ex) {
            // A partly written file is removed so no truncated package is left behind.
            file.delete();
            throw new DownloadUpdateException("Download failed: " + ex.getMessage());
        } finally {
            // Runs on success and on failure alike, releasing the stream and the connection once
            // the copy is over.
            try {
                in.close();
            } catch (IOException ex) {
                // Nothing left to read.
            }
            connection.disconnect();
        }
        return file;
    }
}
