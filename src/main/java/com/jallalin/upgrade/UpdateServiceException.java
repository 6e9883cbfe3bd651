/*
 * Abstract base for update failures that carry a message text.
 */
package com.jallalin.upgrade;

abstract class UpdateServiceException extends Exception {


    public UpdateServiceException(String message) {
        super(message);
    }
}
