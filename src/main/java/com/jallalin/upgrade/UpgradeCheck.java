/*
 * Checks the update server for a newer build of this app in the background. start reads the
 * installed version code on the main thread, builds the prompt there so its handler and activity
 * tracking belong to that thread, and runs the check on a new thread. That thread fetches the
 * app's JSON record and passes it to the prompt only when it is newer and the settings allow
 * prompting; an UpdateServiceException is only logged.
 */
package com.jallalin.upgrade;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

/**
 * Entry point of the update check: asks the update server about the app and hands a newer
 * version to the prompt.
 */
public final class UpgradeCheck implements Runnable {

    private final UpdateSettings settings;

    private final String appId;

    private final int installedVersionCode;

    private final UpdatePrompt prompt;

    private UpgradeCheck(UpdateSettings settings, String appId, int installedVersionCode, UpdatePrompt prompt) {
        this.settings = settings;
        this.appId = appId;
        this.installedVersionCode = installedVersionCode;
        this.prompt = prompt;
    }

    /**
     * Must be called on the main thread (the prompt's handler is bound to it). The server is asked
     * on a thread of its own; when it cannot be reached, nothing happens.
     */
    public static void start(Context context, String appId) {
        int installedVersionCode;
        try {
            installedVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ex) {
            Log.w("Upgrade", "Package not found: " + context.getPackageName());
            // Without the installed version no comparison is possible, so no check is started.
            return;
        }

        UpdateSettings settings = new UpdateSettings(context.getPackageName());
        // Created here rather than in run because it registers lifecycle callbacks and creates a
        // handler, and it must be built on the main thread.
        UpdatePrompt prompt = new UpdatePrompt((Application) context.getApplicationContext());
        new Thread(new UpgradeCheck(settings, appId, installedVersionCode, prompt), "Upgrade check").start();
    }

    @Override
    public final void run() {
        try {
            // An installed version code of 12 with a record saying 13 leads to an offer; a record
            // saying 12 or lower leads to nothing.
            AppInfo appInfo = fetchAppInfo();
            // Only a higher version code counts as an upgrade.
            if (appInfo.getVersionCode() > installedVersionCode && settings.isShowPrompt())
                prompt.offer(appInfo);
        } catch (UpdateServiceException ex) {
            Log.w("Upgrade", "Update check failed: " + ex.getMessage());
        }
    }

    /**
     * GET {base}/apps/{appId}?package={packageName} answers the newest version's record as JSON.
     */
    private AppInfo fetchAppInfo() throws UpdateServiceException {
        // Both the id and the package name are percent-encoded, so a space in either becomes %20
        // in the URL.
        String url = settings.getBaseUrl() + "/apps/" + Uri.encode(appId) + "?package=" + Uri.encode(settings.getPackageName());

        String body;
        // Starts null so the finally block can tell whether openConnection got as far as returning
        // a connection.
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            int response = connection.getResponseCode();
            if (response != HttpURLConnection.HTTP_OK)
                throw new NetworkUpdateException("Server answered " + response + " for " + url);

            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1)
                    out.write(buffer, 0, read);
                // The body is decoded only after all bytes are in, so a multi-byte UTF-8 character
                // split across two 4096-byte reads stays intact.
                body = out.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException ex) {
            throw new NetworkUpdateException("Cannot reach " + url + ": " + ex);
        } finally {
            if (connection != null)
                connection.disconnect();
        }

        // Parsing happens after the connection is closed; a malformed body becomes an
        // InvalidUpdateException rather than a JSONException.
        try {
            return new AppInfo(new JSONObject(body));
        } catch (JSONException ex) {
            throw new InvalidUpdateException("Invalid app record: " + ex.getMessage());
        }
    }
}
