package com.draletro.mobile.daisy.audio;

/**
 * Thrown by the constructors when the given path does not exist.
 */
public final class MissingFileException extends AudioException {
    /**
     * Create a new exception with the specified message
     */
    public MissingFileException(final String msg) {
        super(msg);
    }
}
