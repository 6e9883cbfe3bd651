/*
 * Thrown by NavigatorBase.getNextFragments when loading has ended and nothing lies ahead.
 */
package com.draletro.mobile.daisy.exception;

public final class NoNextException extends Exception {
}
