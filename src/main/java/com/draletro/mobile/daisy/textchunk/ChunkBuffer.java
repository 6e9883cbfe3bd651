/*
 * Serves markup from a text file through two TextChunks: a front chunk processed at construction
 * and read by getText, and a back chunk processed by a low-priority worker thread. seek tests the
 * front, then the back. When only the back matches, it waits for the worker, promotes the back to
 * front, loads and starts a new back chunk from further in the file, and throws
 * ChunkMissException. fileLength holds how far reading has gone, counted in 2048-character reads.
 */
package com.draletro.mobile.daisy.textchunk;

import com.draletro.mobile.daisy.navigation.AnchorNode;
import com.draletro.mobile.daisy.c.a.database.SmilDatabase;
import com.draletro.mobile.daisy.exception.ParseFailureException;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.nio.CharBuffer;
import java.util.logging.Logger;

public final class ChunkBuffer {

    private TextChunk front;
    private TextChunk back;
    private long fileLength;
    private long offset;
    private String filePath;
    private SmilDatabase tagsDb;
    private boolean wrapWords;
    Thread worker = null;
    private Logger log = Logger.getLogger("TextChunkBuffered");

    public ChunkBuffer(StringBuffer frontStr, StringBuffer backStr,
            String path, SmilDatabase tagsDb, long offset, long fileLength, boolean wrapWords
            , boolean stripSmilRef, boolean bgStripSmilRef) throws ParseFailureException {
        this.front = new TextChunk(frontStr, tagsDb.getDbPath(), offset, wrapWords, stripSmilRef);
        this.back = new TextChunk(backStr, tagsDb.getDbPath(), offset, wrapWords, bgStripSmilRef);
        this.fileLength = fileLength;
        this.tagsDb = tagsDb;
        this.offset = offset;
        this.filePath = path;
        this.wrapWords = wrapWords;

        try {
            this.front.process();
        } catch (IOException ex) {
            throw new ParseFailureException(ex.getMessage());
        }

        // Since back is already set here, this call reads nothing and only starts the worker on
        // the given back chunk.
        prepareBackChunk();
    }

    public final boolean seek(AnchorNode node) throws ChunkMissException {
        if (this.front.contains(node)) {
                log.info("Front Chunk has it.");
            return true;
        } else if (this.back.contains(node)) {
            // the back chunk may still be processing in the
            // background, or its worker not yet begun; wait until it is done, then use it.
            while (this.worker.isAlive()) {
                // The worker runs at minimum priority; raising it keeps this wait from stalling
                // behind other threads.
                if (worker.getPriority() != Thread.MAX_PRIORITY) {
                    worker.setPriority(Thread.MAX_PRIORITY);
                }
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException ex) {
                }
            }

            this.front = this.back;
            this.back = null;
            prepareBackChunk();
            log.info("Back chunk has it");
            // The anchor was found, yet this exception tells the caller that the front chunk has
            // changed.
            throw new ChunkMissException();
        } else {
                log.info("I don't have it.");
            return false;
        }
    }

    public final String getText() throws ParseFailureException {
        log.info("valid chunk returned.");
        try {
            return this.front.getText();
        } catch (IOException ex) {
            throw new ParseFailureException(ex.getMessage());
        }
    }

    private void prepareBackChunk() {
        if (this.back == null) {
            long totalRead = 0L;
            StringBuffer buf = new StringBuffer(12 * 1024);
            CharBuffer cb = CharBuffer.allocate(2 * 1024);

            // The loop breaks on the seventh read, after appending it, so a back segment holds at
            // most 7 × 2048 = 14336 characters; halted stays true only if the file ends first.
            int maxRead = 6;
            int readCount = 0;
            boolean halted = true;
            try {
                BufferedReader reader = new BufferedReader(new FileReader(this.filePath));

                // Each read adds the full 2048 to totalRead. With fileLength 20480, skipping stops
                // after 9 reads at 18432, so the next loop starts with the tenth block, which the
                // previous segment ended with, and the two segments overlap by one block.
                final long chunkMax = this.fileLength - cb.capacity();
                // skip the part of the file already read
                while (reader.read(cb) != -1) {
                    totalRead += cb.capacity();
                    cb.flip();
                    if (totalRead >= chunkMax) {
                        break;
                    }
                }

                // read the next segment into the buffer
                while (reader.read(cb) != -1) {
                    totalRead += cb.capacity();
                    buf.append(cb.flip());
                    if ((++readCount) > maxRead) {
                        halted = false;
                        break;
                    }
                }

                reader.close();
            } catch (IOException ex) {
                System.err.println(ex);
            }

            this.fileLength = totalRead;  // remember how far the file has been read
            this.back =
                    new TextChunk(buf,
                    this.tagsDb.getDbPath(), this.offset, this.wrapWords, halted);
            log.info("pulling back chunk from text file.");
        }

            log.info("Starting background processing thread.");
        this.worker = new Thread(this.back);
        this.worker.setPriority(Thread.MIN_PRIORITY);
        this.worker.start();
    }
}
