/*
 * Base for SMIL-backed book items. As an XmlDocumentTask, its content handler always comes from
 * the subclass's SMIL parser. It declares a cursor API for stepping through fragments: seek,
 * reset, next, previous, save and restore. Each instance owns its own StringPool, created in the
 * constructor and returned by getSmilInfo.
 */
package com.draletro.mobile.daisy.c.a.smil;

import java.util.List;

import com.draletro.mobile.daisy.book.reader.PagePosition;
import com.draletro.mobile.daisy.book.reader.types.FileKind;
import com.draletro.mobile.daisy.exception.ItemsUnavailableException;
import com.draletro.mobile.daisy.exception.NoNextException;
import com.draletro.mobile.daisy.exception.NoPreviousException;
import com.draletro.mobile.daisy.navigation.StringPool;

public abstract class AbstractMediaItem extends XmlDocumentTask {
	private StringPool smilInfo;
	
	public AbstractMediaItem(String id, String label, String baseDir,
			FileKind kind) {
		super(id, label, baseDir, kind);
		smilInfo = new StringPool();
	}
	
	@Override
	public final XmlContentHandler createHandler() { 
		return this.createParser();
	}
		
	public abstract AbstractSmilParser createParser();	
	
	public abstract void setCursor(PagePosition cursor);
	public abstract boolean seekTo(String id);
	public abstract List getAllFragments();
	public abstract boolean isCursorValid(PagePosition position);
	public abstract boolean resetCursor();
	public abstract List getCurrentFragments() throws ItemsUnavailableException;
	public abstract List getNextFragments() throws NoNextException;
	public abstract List getPrevFragments() throws NoPreviousException;
	public abstract PagePosition getCursor();
	public abstract void saveCursor();
	public abstract void restoreCursor();

	public final StringPool getSmilInfo() {
		return smilInfo;
	}
}
