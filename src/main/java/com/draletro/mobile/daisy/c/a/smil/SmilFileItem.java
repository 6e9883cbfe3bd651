/*
 * Media item for one SMIL file whose parsed content lives in a SmilDatabase. The constructor looks
 * up the file's database id by its path, keeps it as fileOffset, and reads whether the file was
 * already processed. The cursor is a PagePosition that seekTo, resetCursor and setCursor move.
 * Fragment reads pass fileOffset and the cursor to the database, then turn the returned Bookmarks
 * into NavLeaf nodes with their parent and duration set.
 */
package com.draletro.mobile.daisy.c.a.smil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.draletro.mobile.daisy.book.reader.PagePosition;
import com.draletro.mobile.daisy.c.a.database.Bookmark;
import com.draletro.mobile.daisy.c.a.database.SmilDatabase;
import com.draletro.mobile.daisy.book.reader.types.FileKind;
import com.draletro.mobile.daisy.exception.ItemsUnavailableException;
import com.draletro.mobile.daisy.exception.NoNextException;
import com.draletro.mobile.daisy.exception.NoPreviousException;
import com.draletro.mobile.daisy.exception.NoSuchPageException;
import com.draletro.mobile.daisy.navigation.NavLeaf;

public class SmilFileItem extends AbstractMediaItem {
	protected PagePosition savedCursor;
	private PagePosition cursor;
	/**
	 * Database id of this file, or -1 when the database has no entry for the path.
	 */
	private long fileOffset = -1;
	private long totalDuration = -1;
	
	private SmilDatabase dataSource;

	public SmilFileItem(String id, String label, String baseDir,
			SmilDatabase dataSource) {
		super(id, label, baseDir, FileKind.SMIL_files);

		this.dataSource = dataSource;
		// Divisor for the per-item duration computed in toItems.
		this.totalDuration = this.dataSource.countObjects();

		try {
			this.fileOffset = this.dataSource.getSmilFileId(baseDir);
			// analyzed keeps its inherited value when the lookup throws.
			this.analyzed = this.dataSource.isSmilFileProcessed(this.fileOffset);
		} catch (NoSuchPageException e) {
			this.fileOffset = -1;
		}
		
		this.cursor = new PagePosition();
	}

	@Override
  public final AbstractSmilParser createParser() {
		return this.createSmilParser();
	}

	public SmilDocumentParser createSmilParser() {
		return new SmilDocumentParser(baseDir, this);
	}

	@Override
	public final void cancel() {
		super.cancel();
	}

	@Override
	public final List getNextFragments() throws NoNextException {
		return toItems(dataSource.nextItems(this.fileOffset, this.cursor));
	}

	@Override
	public final List getPrevFragments() throws NoPreviousException {
		return toItems(dataSource.prevItems(this.fileOffset, this.cursor));
	}

	private List toItems(List smilList) {
		List items = new ArrayList(smilList.size());

		Iterator fiter = smilList.iterator();
		while (fiter.hasNext()) {
			Bookmark ref = (Bookmark) fiter.next();
			// Each bookmark is resolved to its node, then linked to the container row named by its
			// parent id.
			NavLeaf daisy_item = this.dataSource.getMediaItem(ref);

			// Duration is the uid divided by the total count, so id 50 of 200 objects gives 0.25. A
			// zero total yields Infinity or NaN, with no exception.
			daisy_item.setDuration(((float) ref.getUid())
					/ (float) totalDuration);
			daisy_item.setParent(dataSource.getContainer(ref.getParentId()));
			items.add(daisy_item);
		}

		return items;
	}

	@Override
	public final boolean seekTo(String id) {
		boolean success = false;
		try {
			// On a miss the cursor stays where it was and false is returned.
			this.cursor = this.dataSource.getPositionByHtmlId(id,
					this.fileOffset);
			success = true;
		} catch (ItemsUnavailableException e) {
		}

		return success;
	}

	@Override
	public final boolean resetCursor() {
		// Moves to the last item position the database reports for this file, and always returns
		// true.
		this.cursor = this.dataSource.getLastItemPosition(this.fileOffset);
		return true;
	}

	@Override
	public final List getCurrentFragments() throws ItemsUnavailableException {
		List list = this.dataSource.getItemsFromPosition(this.fileOffset,
				this.cursor);
		return toItems(list);
	}

	@Override
	public final PagePosition getCursor() {
		return this.cursor;
	}

	@Override
	public final void setCursor(PagePosition cursor) {
		this.cursor = cursor;
	}

	@Override
	public final List getAllFragments() {
		// Comes straight from the database, without using fileOffset.
		return this.dataSource.getTextLinkFiles();
	}

	@Override
	public final void saveCursor() {
		// Cloning keeps the saved copy unchanged by later cursor moves, and restoreCursor clones
		// again so the saved copy survives repeated restores.
		this.savedCursor = (PagePosition) this.cursor.clone();
	}

	@Override
	public final void restoreCursor() {
		this.cursor = (PagePosition) this.savedCursor.clone();
	}

	@Override
	public final boolean isCursorValid(PagePosition position) {
		// Every position is accepted.
		return true;
	}

	/**
	 * Package-private; SmilDocumentParser uses it to insert rows and to read the starting uid
	 * count.
	 */
	final SmilDatabase getDataSource() {
		return this.dataSource;
	}

	/**
	 * Read by SmilDocumentParser for each Bookmark it writes.
	 */
	final long getFileOffset() {
		return fileOffset;
	}

	public final void setFileOffset(long file_offset) {
		this.fileOffset = file_offset;
	}
}
