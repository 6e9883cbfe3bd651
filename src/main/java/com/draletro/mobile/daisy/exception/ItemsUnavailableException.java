/*
 * Thrown by NavigatorBase.getCurrentFragments when no items exist at the cursor.
 */
package com.draletro.mobile.daisy.exception;

public final class ItemsUnavailableException extends DaisyException {
	public ItemsUnavailableException(String m) {
        super(m);
    }
}
