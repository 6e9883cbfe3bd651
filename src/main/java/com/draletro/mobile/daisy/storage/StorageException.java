package com.draletro.mobile.daisy.storage;

/**
 * An exception which is thrown if archives were found but the media is not
 * writable.
*/
public final class StorageException extends Exception {
}
