package app.archive.core.errors;

import java.io.IOException;

/**
 * A read from an input failed; the IOException is kept as the cause.
 */
public final class ReadException extends Exception {

	public ReadException(IOException cause) {
		super(cause);
	}
}
