/*
 * A checked exception type with no message or fields of its own.
 */
package com.draletro.mobile.daisy.error;

public final class AppException extends Exception {

}
