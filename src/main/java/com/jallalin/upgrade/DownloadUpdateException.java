/*
 * Update failure raised for the download step; carries a message.
 */
package com.jallalin.upgrade;

final class DownloadUpdateException extends UpdateServiceException {

    public DownloadUpdateException(String message) {
        super(message);
    }
}
