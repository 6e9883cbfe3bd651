/*
 * Declared by DtbookContentTask.findElement, which passes it up from
 * ChunkBufferLoader.createChunkBuffer.
 */
package com.draletro.mobile.daisy.exception;

public final class ParseFailureException extends DaisyException {
	public ParseFailureException(String m) {
        super(m);
    }
}
