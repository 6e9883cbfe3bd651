/*
 * On Yes, starts the chosen app's download on a new thread and clears the owner's showing flag.
 */
package com.jallalin.upgrade;

import android.content.DialogInterface;

final class UpgradeYesListener implements DialogInterface.OnClickListener {

    final UpgradePromptHandler handler;

    final AppInfo info;

    UpgradeYesListener(UpgradePromptHandler handler, AppInfo info) {
        this.handler = handler;
        this.info = info;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The updater gets the owner's progress dialog and the shared static context.
        AppUpdater appUpdater = new AppUpdater(info, handler.owner.progressDialog, UpdatePrompt.context);
        // Starting a separate thread lets the click callback return at once.
        new Thread(new DownloadTask(appUpdater)).start();
        handler.owner.showing = false;
    }
}
