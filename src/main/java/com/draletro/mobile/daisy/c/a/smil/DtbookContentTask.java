/*
 * Loads one DTBook text file: its handler, a DtbookParser, stores every element as a tag row in
 * the shared SmilDatabase at the current offset. A ChunkBufferLoader built on the same path,
 * database and offset answers later lookups of elements by key.
 */
package com.draletro.mobile.daisy.c.a.smil;

import com.draletro.mobile.daisy.c.a.database.SmilDatabase;
import com.draletro.mobile.daisy.exception.ParseFailureException;
import com.draletro.mobile.daisy.book.reader.types.FileKind;
import com.draletro.mobile.daisy.textchunk.ChunkBuffer;
import com.draletro.mobile.daisy.textchunk.ChunkBufferLoader;

public final class DtbookContentTask extends XmlDocumentTask {

	private SmilDatabase tags;
	/**
	 * Offset that DtbookParser passes to insertTags on each flush; setOffset changes it only for
	 * flushes that come later.
	 */
	private long offset;
	private ChunkBufferLoader contentReader;

	public DtbookContentTask(String title, String baseDir, String fileName,
			long offset, SmilDatabase tags) {
		super(title, baseDir, fileName, FileKind.Textual_content_files_dtbook);
		this.offset = offset;
		this.tags = tags;

		// The loader receives the offset given here, and setOffset does not hand a new value to
		// it.
		contentReader = new ChunkBufferLoader(baseDir + fileName, tags, offset);
	}

	@Override
	public final XmlContentHandler createHandler() {
		return new DtbookParser(baseDir, this);
	}

	final long getOffset() {
		return offset;
	}

	public final SmilDatabase getTags() {
		return tags;
	}

	/**
	 * Delegates to the loader, whose ParseFailureException passes straight through to the caller.
	 */
	public final ChunkBuffer findElement(String key, boolean linear)
			throws ParseFailureException {
		return contentReader.createChunkBuffer(key, linear);
	}

	public final void setOffset(long offset) {
		this.offset = offset;
	}
}
