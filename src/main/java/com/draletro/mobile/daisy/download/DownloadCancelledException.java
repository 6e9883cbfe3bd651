/*
 * Checked exception, carrying no message, that saveStream throws once the item it is downloading
 * has been flagged cancelled.
 */
package com.draletro.mobile.daisy.download;

public final class DownloadCancelledException extends Exception {

    public DownloadCancelledException() {
        super();
    }
}
