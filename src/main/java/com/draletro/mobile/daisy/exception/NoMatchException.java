/*
 * Checked exception without a message; SmilParser catches it when getContainer finds no parent.
 */
package com.draletro.mobile.daisy.exception;

public final class NoMatchException extends Exception {
}
