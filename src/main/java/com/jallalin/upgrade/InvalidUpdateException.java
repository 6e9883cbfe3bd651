/*
 * Update failure for an invalid update; carries a message.
 */
package com.jallalin.upgrade;

final class InvalidUpdateException extends UpdateServiceException {

    public InvalidUpdateException(String message) {
        super(message);
    }
}
