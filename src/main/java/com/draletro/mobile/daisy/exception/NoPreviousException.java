/*
 * Thrown by NavigatorBase.getPrevFragments when the document yields nothing before the cursor.
 */
package com.draletro.mobile.daisy.exception;

public final class NoPreviousException extends Exception {
}
