/*
 * Handles the prompt's No button by clearing the owner's showing flag, and starts no download.
 */
package com.jallalin.upgrade;

import android.content.DialogInterface;

final class UpgradeNoListener implements DialogInterface.OnClickListener {

    final UpgradePromptHandler handler;

    UpgradeNoListener(UpgradePromptHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        handler.owner.showing = false;
    }
}
