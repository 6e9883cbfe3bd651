/*
 * Thrown by XmlContentHandler.parse for failures the handler flagged; XmlDocumentTask.load turns
 * it into BookException.
 */
package com.draletro.mobile.daisy.exception;

public final class ValidationException extends DaisyException {
	public ValidationException(String m) {
        super(m);
    }
}
