package com.draletro.mobile.daisy.textchunk;

/**
 * Exception thrown to signal that a different chunk is necessary to seek an
 * anchor in
 */
public final class ChunkMissException extends Exception {
}
