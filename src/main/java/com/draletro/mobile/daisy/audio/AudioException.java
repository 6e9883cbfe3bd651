package com.draletro.mobile.daisy.audio;

/**
 * Checked error for audio file problems; carries only a message.
 */
public class AudioException extends Exception {

    /**
     * Create a new exception with the specified message
     *
     * @param msg
     *            The message explaining the exception
     */
    public AudioException(final String msg) {
        super(msg);
    }
}
