/*
 * Checked exception without a message, distinct from the java.util class with the same simple
 * name.
 */
package com.draletro.mobile.daisy.exception;

public final class NoSuchElementException extends Exception {
}
