/*
 * Builds and shows the Yes/No upgrade dialog when a message arrives. It uses the AppInfo from
 * "apk_info", and either button's listener then clears the owner's showing flag.
 */
package com.jallalin.upgrade;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

final class UpgradePromptHandler extends Handler {

    final UpdatePrompt owner;

    UpgradePromptHandler(UpdatePrompt owner) {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message message) {
        // Without a context no dialog can be built, so the message is dropped and showing is left
        // unchanged.
        if (UpdatePrompt.context == null)
            return;

        owner.showing = true;

        AppInfo appInfo = (AppInfo) message.getData().getSerializable("apk_info");

        AlertDialog.Builder builder = new AlertDialog.Builder(UpdatePrompt.context);
        builder.setTitle("Upgrade Available");
        builder.setMessage("An upgrade is available for this app.  Do you wish to upgrade now?");
        builder.setIcon(owner.activity.getApplicationInfo().icon);
        builder.setPositiveButton("Yes", new UpgradeYesListener(this, appInfo));
        builder.setNegativeButton("No", new UpgradeNoListener(this));
        // The shown dialog is kept on the owner.
        owner.dialog = builder.show();
    }
}
