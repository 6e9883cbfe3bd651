/*
 * Update failure for the network step; carries a message.
 */
package com.jallalin.upgrade;

final class NetworkUpdateException extends UpdateServiceException {

    public NetworkUpdateException(String message) {
        super(message);
    }
}
