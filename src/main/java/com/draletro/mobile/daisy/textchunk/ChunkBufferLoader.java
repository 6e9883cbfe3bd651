package com.draletro.mobile.daisy.textchunk;

import com.draletro.mobile.daisy.c.a.database.SmilDatabase;
import com.draletro.mobile.daisy.exception.ParseFailureException;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.nio.CharBuffer;

/**
 * Loads the chunks of text markup around a marker from a text file.
 */
public final class ChunkBufferLoader {

    private String filePath;
    private long offset;
    private SmilDatabase tagsDb;

    public ChunkBufferLoader(String file, SmilDatabase tagsDb, long offset) {
        this.tagsDb = tagsDb;
        this.offset = offset;
        this.filePath = file;
    }

    /**
     * Creates ChunkBuffer object representing all chunks in series needed to seek and
     * serialize text.
     *
     * @param markerId String id to seek in text.
     * @param wrapWords Whether words should be wrapped in span tags.
     * @return ChunkBuffer if loaded, null if seek failed.
     */
    public final ChunkBuffer createChunkBuffer(String markerId, boolean wrapWords) throws ParseFailureException {
        // This counts 2048 per read, in whole blocks. ChunkBuffer uses it to skip ahead.
        long totalRead = 0L;
        StringBuffer frontBuf = new StringBuffer(12 * 1024);
        StringBuffer bgBuf = new StringBuffer(12 * 1024);
        CharBuffer cb = CharBuffer.allocate(2 * 1024);

        boolean frontStripSmilRef = true;
        boolean bgStripSmilRef = true;

        int maxRead = 4;
        int readCount = 0;
        try {
            BufferedReader reader = new BufferedReader(new FileReader(this.filePath));

            while (reader.read(cb) != -1) {

                // read data, fill buffers
                totalRead += cb.capacity();
                // Keeps the front buffer a window of at most 12288 chars by dropping the oldest
                // block before appending.
                if (frontBuf.length() >= (12 * 1024)) {
                    frontBuf.delete(0, 2 * 1024);
                }
                frontBuf.append(cb.flip());
                // Once the window is full, the marker is searched from 8192 on. Four more blocks
                // shift the window by 8192, so a marker found at 9000 ends at 808 and stays
                // inside.
                int MID_POINT = (frontBuf.length() >= (12 * 1024) ? 8 * 1024 : 0);
                if (readCount > 0 || frontBuf.indexOf(markerId, MID_POINT) != -1) {
                    readCount++;
                    if (readCount > maxRead) {
                        // The read was cut before the end of the file, so TextChunk trims at the
                        // last smilref.
                        frontStripSmilRef = false;
                        break;
                    }
                }
            }

            // The back buffer starts with the last 2048 chars of the front, so markup crossing the
            // boundary is whole in the back chunk.
            if (frontBuf.length() >= (2 * 1024)) {
                bgBuf.append(frontBuf.subSequence(frontBuf.length() - 2 * 1024, frontBuf.length()));
            }
            maxRead = 6;
            // readCount starts at 1, so at most six new blocks follow the overlap.
            readCount = 1;
            // fill the background buffer
            while (reader.read(cb) != -1) {

                // read data, fill buffers
                totalRead += cb.capacity();
                bgBuf.append(cb.flip());
                if ((++readCount) > maxRead) {
                    bgStripSmilRef = false;
                    break;
                }
            }


            reader.close();
        } catch (IOException ex) {
            System.err.println(ex);
        }

        // Returns null if the marker was never found or slid out of the window. After a read
        // error, the partial buffers are still used.
        if (frontBuf.indexOf(markerId) != -1) {
            return new ChunkBuffer(frontBuf, bgBuf, this.filePath,
                    this.tagsDb, this.offset, totalRead, wrapWords, frontStripSmilRef, bgStripSmilRef);
        } else {
            return null;
        }
    }
}
