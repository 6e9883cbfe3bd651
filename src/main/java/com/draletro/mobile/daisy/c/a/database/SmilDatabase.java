/*
 * Stores a book's parsed content in SQLite and reads it back: text files with their HTML tag tree,
 * SMIL files, and the SMIL object tree with extra item and container details for each object. A
 * writable instance creates the schema and fills it through the insert methods. Readers then look
 * up tags, media items and containers. Navigation uses a PagePosition stack that holds one sibling
 * index per tree level. findItemsFrom walks that stack over SmilObjGeneric rows, where uid order
 * is sibling order, and the next, previous, position and html-id lookups all build on it. Insert
 * and lookup statements are compiled on first use, kept in fields and closed by close().
 */
package com.draletro.mobile.daisy.c.a.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.draletro.mobile.daisy.navigation.AnchorNode;
import com.draletro.mobile.daisy.navigation.EncodedPair;
import com.draletro.mobile.daisy.navigation.IdRef;
import com.draletro.mobile.daisy.navigation.NavContainer;
import com.draletro.mobile.daisy.navigation.NavElement;
import com.draletro.mobile.daisy.navigation.NavGroupHead;
import com.draletro.mobile.daisy.navigation.NavLeaf;
import com.draletro.mobile.daisy.navigation.NavSequence;
import com.draletro.mobile.daisy.navigation.NavText;
import com.draletro.mobile.daisy.navigation.TimeRange;
import com.draletro.mobile.daisy.book.reader.PagePosition;
import com.draletro.mobile.daisy.exception.ItemsUnavailableException;
import com.draletro.mobile.daisy.exception.NoNextException;
import com.draletro.mobile.daisy.exception.NoPreviousException;
import com.draletro.mobile.daisy.exception.NoSuchPageException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * SQLite store for a book's text tags, text files, SMIL files and the SMIL
 * object tree.
 */

public final class SmilDatabase {

	/**
	 * Schema version value; insertDbInfo takes its own parameter of the same name instead of
	 * reading this field.
	 */
	public static int schemaVersion = 1;

	private final String  dbPath;

	/**
	 * Null until the constructor opens it, and set back to null by close(); every other method
	 * assumes it is open.
	 */
	private SQLiteDatabase database = null;
	private boolean       readOnly;

	// //// Precompiled SQL statements here
	// ... statements used during processing
	private SQLiteStatement tagInsertStatement       = null;
	/**
	 * Compiled on first use by getTagPath and rebound on each call; closed only by close().
	 */
	private SQLiteStatement tagLookupStatement       = null;
	private SQLiteStatement smilObjInsertStatement   = null;
	private SQLiteStatement itemInsertStatement      = null;
	private SQLiteStatement containerInsertStatement = null;

	// //// Instance Methods
	/**
	 * Opens the sqlite database at the given path. When writable, the file is
	 * created if necessary and tables and indexes are made with `CREATE TABLE
	 * IF NOT EXISTS` to preserve any existing data.
	 * 
	 * @param dbPath full path to sqlite3 db file
	 * @param writable false for read-only
	 */
	public SmilDatabase(String dbPath, boolean writable) {
		this.dbPath = dbPath;
		new File(dbPath).exists();
		readOnly = !writable;
		// The instance is new, so this branch opens the file: writable opens with
		// CREATE_IF_NECESSARY, and read-only opens an existing file with OPEN_READONLY.
		if (database == null || !database.isOpen() || (database.isReadOnly() && writable)) {
			if (database != null && database.isOpen()) {
				database.close();
				database = null;
			}

			if (writable) {
				database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.CREATE_IF_NECESSARY);
			} else {
				database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
			}
		}
		// Only a writable open creates tables and indexes, so a file opened read-only must already
		// hold the schema. All the DDL runs in one transaction that is marked successful, so the
		// statements are committed together.
		if (writable) {
			database.beginTransaction();
			database.execSQL("CREATE TABLE IF NOT EXISTS DbInfo (db_version INTEGER, book_id INTEGER, uid INTEGER PRIMARY KEY);");
			database.execSQL("CREATE TABLE IF NOT EXISTS Tags (tag_number INTEGER PRIMARY KEY, rebuilt_tag TEXT, fileid INTEGER, html_id TEXT, smilref TEXT, name TEXT, parent_tag INTEGER );");
			database.execSQL("CREATE TABLE IF NOT EXISTS ImageTags (tag_number INTEGER, alt_text TEXT, uid INTEGER PRIMARY KEY);");

			database.execSQL("CREATE TABLE IF NOT EXISTS TextFiles (text_id TEXT, checksum INTEGER, uid INTEGER PRIMARY KEY);");

			database.execSQL("CREATE INDEX IF NOT EXISTS idx_tags_fileid ON Tags(fileid ASC);");
			database.execSQL("CREATE INDEX IF NOT EXISTS idx_tags_tagnumber ON Tags(tag_number ASC);");
			database.execSQL("CREATE INDEX IF NOT EXISTS idx_imagetags_tagnumber ON ImageTags(tag_number ASC);");

			database.execSQL("CREATE TABLE IF NOT EXISTS SmilFiles (smil_filename TEXT, processing_complete INTEGER, uid INTEGER PRIMARY KEY);");

			// Every SMIL object has one row here. parent_id links to the parent's uid, and
			// top-level objects are looked up with parent_id -1. Sibling order is uid order.
			database.execSQL("CREATE TABLE IF NOT EXISTS SmilObjGeneric (parent_id INTEGER, html_id TEXT, object_type INTEGER(1), is_container INTEGER(1), smil_file_id INTEGER(2), uid INTEGER PRIMARY KEY);");

			database.execSQL("CREATE TABLE IF NOT EXISTS SmilObjItem (generic_id INTEGER, link_file TEXT, link_id TEXT, region TEXT, audio_clip_start INTEGER, audio_clip_end INTEGER, uid INTEGER PRIMARY KEY);");

			database.execSQL("CREATE TABLE IF NOT EXISTS SmilObjContainer (generic_id INTEGER, class TEXT, custom_test TEXT, a_href_link TEXT, a_href_external INTEGER(1), seq_dur TEXT, seq_end TEXT, seq_fill TEXT, uid INTEGER PRIMARY KEY);");

			// Both generic indexes pair their column with smil_file_id, which matches the
			// parent_id and html_id lookups that navigation makes within one SMIL file.
			database.execSQL("CREATE INDEX IF NOT EXISTS idx_generic_parentid ON SmilObjGeneric(parent_id, smil_file_id ASC);");
			database.execSQL("CREATE INDEX IF NOT EXISTS idx_generic_htmlid ON SmilObjGeneric(html_id, smil_file_id ASC);");

			database.execSQL("CREATE INDEX IF NOT EXISTS idx_item_genericid ON SmilObjItem(generic_id ASC);");
			database.execSQL("CREATE INDEX IF NOT EXISTS idx_container_genericid ON SmilObjContainer(generic_id ASC);");

			database.setTransactionSuccessful();
			database.endTransaction();
		}
	}

	public final String getDbPath() { return dbPath; }


	/**
	 * Closes database. */
	public final void close() {
		// The connection is closed first and the cached statements after it. The statement fields
		// keep their references, so this instance can't compile new ones after close().
		if (null != database && database.isOpen()) {
			database.close();
			database = null;
		}
		if (tagInsertStatement != null) {
			tagInsertStatement.close();
		}
		if (tagLookupStatement != null) {
			tagLookupStatement.close();
		}
		if (smilObjInsertStatement != null) {
			smilObjInsertStatement.close();
		}
		if (itemInsertStatement != null) {
			itemInsertStatement.close();
		}
		if (containerInsertStatement != null) {
			containerInsertStatement.close();
		}
	}

	/**
	 * Clear every row in every table in the db */
	public final void clearAll() {
		// One transaction empties all eight tables. The schema and indexes are kept, so the
		// instance can be filled again at once.
		database.beginTransaction();
		database.execSQL("DELETE FROM DbInfo;");
		database.execSQL("DELETE FROM Tags;");
		database.execSQL("DELETE FROM ImageTags;");
		database.execSQL("DELETE FROM TextFiles;");
		database.execSQL("DELETE FROM SmilFiles;");
		database.execSQL("DELETE FROM SmilObjGeneric;");
		database.execSQL("DELETE FROM SmilObjItem;");
		database.execSQL("DELETE FROM SmilObjContainer;");
		database.setTransactionSuccessful();
		database.endTransaction();
	}

	// //// TextFiles table
	public final boolean insertTextFile(String textId, long checksum) {
		// Compiled and closed on every call. The uid comes from the INTEGER PRIMARY KEY, and a
		// result of -1 from executeInsert gives false.
		SQLiteStatement st = database.compileStatement("INSERT INTO TextFiles (text_id, checksum ) VALUES ( ?, ? )");
		st.bindString(1, textId);
		st.bindLong(2, checksum);
		long id = st.executeInsert();
		st.close();
		return (id != -1);
	}

	/**
	 * Maps each text_id to its TextFiles uid. The uid is narrowed from long to Integer, and a
	 * duplicate text_id keeps the uid of the last row the cursor returns.
	 */
	public final HashMap getTextFileIdMap() {
		HashMap results = new HashMap();
		String[] cols = { "text_id", "uid" };
		Cursor cursor = database.query("TextFiles", cols, null, null, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				String k = cursor.getString(0);
				int v = (int) cursor.getLong(1);
				results.put(k, new Integer(v));
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return results;
	}

	/**
	 * Returns -1 when no TextFiles row has this text_id, because SQLiteDoneException leaves the
	 * initial value.
	 */
	public final long getTextFileUid(String idref) {
		long uid = -1;
		SQLiteStatement st = database.compileStatement("SELECT uid FROM TextFiles WHERE text_id = ?");
		st.bindString(1, idref);
		try {
			uid = st.simpleQueryForLong();
		}
		catch (SQLiteDoneException e) {
			// not relevant
		}
		finally {
			st.close();
		}
		return uid;
	}

	// //// Tags table
	public final long countTags() {
		long c = 0;
		SQLiteStatement st = database.compileStatement("SELECT count(*) FROM Tags");
		try {
			c = st.simpleQueryForLong();
		}
		catch (SQLiteDoneException e) {
			return 0;
		}
		finally {
			st.close();
		}
		return c;
	}

	/**
	 * Inserts one Tags row per TextFragment into file textUid, inside one transaction. Tags named
	 * img, in any case, also get an ImageTags row. The transaction is always committed, so a
	 * failed insert still keeps the other rows and only makes the result false. A parent_tag of -1
	 * marks a root tag, which getTagPath relies on.
	 */
	public final boolean insertTags(long textUid, List tags) {
		if (tagInsertStatement == null) {
			tagInsertStatement = database.compileStatement("INSERT INTO Tags (tag_number, fileid, name, parent_tag, html_id, smilref, rebuilt_tag ) VALUES ( ?, ?, ?, ?, ?, ?, ? )");
		}
		// Unlike the Tags statement, this one is compiled on each call and closed at the end of
		// the method.
		SQLiteStatement imageInsertStatement = database.compileStatement("INSERT INTO ImageTags (tag_number, alt_text) VALUES ( ?, ? )");
		boolean resultGood = true;
		database.beginTransaction();
		Iterator at;
		for (at = tags.iterator(); at.hasNext();) {
			TextFragment element = (TextFragment) at.next();
			tagInsertStatement.bindLong(1, element.tagNumber); // tag_number

			tagInsertStatement.bindLong(2, textUid); // fileid
			tagInsertStatement.bindString(3, element.name); // name
			tagInsertStatement.bindLong(4, element.getParentTag()); // parent_tag
			tagInsertStatement.bindString(5, element.htmlId);
			if (element.getSmilRef() != null) {
				tagInsertStatement.bindString(6, element.getSmilRef()); // smilref
			} else {
				// A null smilref is stored as an empty string. resolveTagText treats an empty
				// string as having no reference.
				tagInsertStatement.bindString(6, "");
			}
			tagInsertStatement.bindString(7, element.rebuiltTag); // rebuilt tag

			long id = tagInsertStatement.executeInsert();
			if (id == -1) {
				resultGood = false;
			}
			// An image is recognised by the value stored in name. Its alt text from getAltText()
			// is keyed only by tag_number in ImageTags, and is empty when absent.
			if (element.name.equalsIgnoreCase("img")) {
				String altText = "";
				if (element.getAltText() != null) {
					altText = element.getAltText();
				}
				imageInsertStatement.bindLong(1, element.tagNumber);
				imageInsertStatement.bindString(2, altText);
				imageInsertStatement.executeInsert();

			}

		}
		database.setTransactionSuccessful();
		database.endTransaction();
		imageInsertStatement.close();
		return resultGood;
	}

	/**
	 * Returns the ancestors of the tag with this html_id in file textId, outermost first, without
	 * the tag itself. For example, if the fragment's parent is 7 and tag 7's parent is 3, which is
	 * a root with parent_tag -1, the result is [tag 3, tag 7]. The list is empty when the fragment
	 * is not found or is itself a root.
	 */
	public final List getTagPath(long textId, String fragmentId) {
		if (tagLookupStatement == null) {
			tagLookupStatement = database.compileStatement("SELECT tag_number FROM Tags WHERE html_id = ? AND fileid = ?");
		}
		long p = 0; // tag number of the fragment
		boolean notFound = false;
		tagLookupStatement.bindString(1, fragmentId);
		tagLookupStatement.bindLong(2, textId);
		try {
			p = tagLookupStatement.simpleQueryForLong();
		}
		catch (SQLiteDoneException e) {
			notFound = true;
		}
		List path;
		if (notFound) {
			path = new ArrayList(0);
		} else {
			long parent = findTag(textId, p).getParentTag();
			if (parent != -1) {
				path = new ArrayList(10);
				// collect the ancestor tags, outermost first
				for (int i = 0; i < 300; i++) {
					TextFragment c = findTag(textId, parent);
					if (c == null) {
						break;
					}
					path.add(0, c);
					parent = c.getParentTag();
					if (parent == -1) {
						break;
					}
				}
			} else {
				path = new ArrayList(0);
			}
		}
		return path;
	}

	private TextFragment findTag(long textId, long tagNumber) {
		String whereClause = "tag_number = ? AND fileid = ?";
		String[] whereArgs = { Long.toString(tagNumber), Long.toString(textId) };
		TextFragment tag = findFirstTag(whereClause, whereArgs);
		return tag;
	}

	private TextFragment findFirstTag(String whereClause, String[] whereArgs) {
		TextFragment tag = null;
		List tagList = queryTags(whereClause, whereArgs);

		if (tagList.size() > 0) {
			tag = (TextFragment) tagList.get(0);
		}
		return tag;
	}

	/**
	 * whereClause is given to SQLiteDatabase.query, so it must not start with WHERE. queryObjects
	 * is the opposite.
	 */
	private List queryTags(String whereClause, String[] whereArgs) {
		List result = new ArrayList();
		String[] columns = { "tag_number", "name", "html_id", "rebuilt_tag", "parent_tag", "smilref" };
		Cursor cursor = database.query("Tags", columns, whereClause, whereArgs, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				long tagNumber = cursor.getLong(0);
				String name = cursor.getString(1);
				String htmlId = cursor.getString(2);
				String rebuiltTag = cursor.getString(3);
				// The constructor takes tag_number, name, html_id and rebuilt_tag in that order.
				// parent_tag and smilref are set afterwards.
				TextFragment tag = new TextFragment(tagNumber, name, htmlId, rebuiltTag);
				long parentTag = cursor.getLong(4);
				String smilRef = cursor.getString(5);
				tag.setParentTag(parentTag);
				tag.setSmilRef(smilRef);
				result.add(tag);
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return result;
	}

	/**
	 * Goes from a SmilObjGeneric uid to its html_id, then to the first tag with that html_id in
	 * any text file, then to the alt_text stored under that tag's number. Returns null when any
	 * step finds no row.
	 */
	private String getImageAltText(long imageObjectId) {
		String altText = null;

		String whereClause = "WHERE uid = ?";
		String[] whereArgs = { String.valueOf(imageObjectId) };
		Bookmark obj = queryObject(whereClause, whereArgs);
		if (obj != null) {
			String whereClauseTag = "html_id = ?";
			String[] whereArgsTag = { obj.getHtmlId() };
			TextFragment imageTag = findFirstTag(whereClauseTag, whereArgsTag);
			if (imageTag != null) {
				SQLiteStatement st = database.compileStatement("SELECT alt_text FROM ImageTags WHERE tag_number = ?");
				st.bindLong(1, imageTag.tagNumber);
				try {
					altText = st.simpleQueryForString();
				}
				catch (SQLiteDoneException ex) {
					return null;
				}
				finally {
					st.close();
				}
			}
		}
		return altText;
	}

	/**
	 * Returns the smilref that resolveTagText finds for the first tag with this html_id, or null
	 * if there is no such tag or none is found.
	 */
	public final String getTextByHtmlId(String htmlId) {
		String whereClause = "html_id = ?";
		String[] whereArgs = { htmlId };

		TextFragment tag = findFirstTag(whereClause, whereArgs);
		String text = (tag == null) ? null : resolveTagText(tag);
		return text;
	}

	/**
	 * Searches depth-first. A tag with a non-empty smilref returns it at once. Otherwise each
	 * child, matched by parent_tag alone, is searched in query order, and the first non-null
	 * result wins. A leaf with no smilref gives null.
	 */
	private String resolveTagText(TextFragment tag) {
		if (tag.getSmilRef() == null || tag.getSmilRef().equals("")) {
			String whereClause = "parent_tag = ?";
			String[] whereArgs = { String.valueOf(tag.tagNumber) };
			List taglist = queryTags(whereClause, whereArgs);
			for (Iterator t = taglist.iterator(); t.hasNext();) {
				TextFragment subtag = (TextFragment) t.next();

				String txt = resolveTagText(subtag);
				if (txt != null) {
					return txt;
				}
			}
		} else {
			return tag.getSmilRef();
		}
		return null;
	}

	/**
	 * Moves one step forward. The entry at index 0 is incremented, then findItemsFrom searches
	 * forward from the new position and rewrites pos to point at what it returns. A null result
	 * means the end of the file was passed.
	 */
	public final List nextItems(long smil_file_id, PagePosition pos) throws NoNextException {
		Log.d("SmilDrill", String.format("Next Started at: %s", pos.toString()));

		if (pos.size() > 0){
			// Bumps only the entry at index 0. When the index runs past its siblings,
			// findItemsFrom carries the search on to the next branch.
			pos.set(0, ((Integer) pos.get(0)) + 1); 
		}

		List results = findItemsFrom(smil_file_id, null, pos, true);
		if (results == null) {
			throw new NoNextException();
		}
		Log.d("SmilDrill", String.format("Next Ended at: %s", pos.toString()));
		return results;
	}

	/**
	 * The mirror of nextItems. It decrements entry 0 and searches backwards, and it throws at once
	 * on an empty position. When nothing earlier exists, pos is cleared before NoPreviousException
	 * is thrown.
	 */
	public final List prevItems(long smil_file_id, PagePosition pos) throws NoPreviousException {
		Log.d("SmilDrill", String.format("Prev Started at: %s", pos.toString()));

		if (pos.size() > 0){
			Integer prevIndex = ((Integer) pos.get(0)) - 1;
			// a negative index becomes an offset past the last child, so the search moves up a level
			pos.set(0,(prevIndex < 0) ? 973512351 : prevIndex);
		} else {
			throw new NoPreviousException(); 
		}

		List prevItemList = findItemsFrom(smil_file_id, null, pos, false);
		if (prevItemList == null) {
			pos.clear();
			throw new NoPreviousException();
		} 
		Log.d("SmilDrill", String.format("Prev Ended at: %s", pos.toString()));	
		return prevItemList;
	}

	/**
	 * Returns the items at pos, or the first ones after it, without moving first. It reuses the
	 * forward search, so pos is rewritten to the item actually found.
	 */
	public final List getItemsFromPosition(long smil_file_id, PagePosition pos) throws ItemsUnavailableException {

		List results = findItemsFrom(smil_file_id, null, pos, true);
		if (results == null) {
			throw new ItemsUnavailableException("Nothing returned from recursive call");
		}
		return results;
	}

	/**
	 * Builds the stack of sibling indexes for an object. For each level it counts the siblings
	 * with a lower uid under the same parent and pushes that count, then moves to the parent until
	 * there is no parent row. For example, a text object that is the third child of a seq, where
	 * the seq is the first top-level object, pushes 2 and then 0, so the outermost index ends on
	 * top.
	 */
	public final PagePosition getPositionByHtmlId(String htmlId, long smil_file_id) throws ItemsUnavailableException {

		String whereClause = "WHERE html_id = ? and smil_file_id = ?";
		String[] whereArgs = { htmlId, String.valueOf(smil_file_id) };

		Bookmark obj = queryObject(whereClause, whereArgs);

		if (obj == null) throw new ItemsUnavailableException("Nothing matching that htmlID in the database.");

		// A media object inside a par is read together with the whole par, so its position is the
		// par's position, as forward navigation builds it.
		Bookmark parent = queryObject("WHERE uid = ? AND smil_file_id = ?", new String[] { String.valueOf(obj.getParentId()), String.valueOf(smil_file_id) });
		if (!obj.isContainer() && parent != null && parent.getKind() == SmilObjectType.Par) obj = parent;

		PagePosition pp = new PagePosition();

		// Compiled once and rebound on each level. Counting lower uids matches the uid-ordered
		// OFFSET that getObjectAt uses, so the index found here selects this same object there.
		SQLiteStatement st = database.compileStatement("SELECT COUNT( * ) FROM SmilObjGeneric WHERE parent_id = ? AND smil_file_id=? AND uid < ?");

		while (obj != null) {
			st.bindLong(1, obj.getParentId()); // parent id
			st.bindLong(2, smil_file_id);
			st.bindLong(3, obj.getUid());
			long c = 0;
			try {
				c = st.simpleQueryForLong();
			}
			catch (SQLiteDoneException ex) {
				throw new ItemsUnavailableException("Error building the position stack after finding the HTML ID");
			}
			pp.push(new Integer((int) c));
			String parentWhereClause = "WHERE uid = ? AND smil_file_id = ?";
			String[] parentWhereArgs = { String.valueOf(obj.getParentId()), String.valueOf(smil_file_id) };
			obj = queryObject(parentWhereClause, parentWhereArgs);
		}
		st.close();
		return pp;
	}

	/**
	 * Finds the non-container object with the highest uid in the file and returns its position. If
	 * there is none, or building the position fails, the exception is printed and an empty
	 * PagePosition is returned.
	 */
	public final PagePosition getLastItemPosition(long smil_file_id ) {
		SQLiteStatement st = database.compileStatement("SELECT html_id FROM SmilObjGeneric WHERE smil_file_id = ? AND is_container = 0 ORDER BY uid DESC LIMIT 1");
		st.bindLong(1,smil_file_id);
		PagePosition   pp = new PagePosition();
		String    htmlId = null;
		try {
			htmlId = st.simpleQueryForString();
			pp = getPositionByHtmlId(htmlId,smil_file_id);
		}
		catch (SQLiteDoneException ex) {
			ex.printStackTrace();
		} 
		catch (ItemsUnavailableException ex) {
			ex.printStackTrace();
		}
		finally {
			st.close();
		}
		return pp;
	}

	// currentItemPosition should be 0-based
	private List findItemsFrom(long smil_file_id, Bookmark parentObj, PagePosition currentItemPosition, boolean after) {
		Integer index;
		long parentRef = -1;
		if (parentObj != null) {
			parentRef = parentObj.getUid();
		}
		if (!currentItemPosition.empty()) {
			index = ((Integer) currentItemPosition.pop());
		} else if (after){ 
			index = 0;
		} else { 
		  // Starts going backwards from the last child. getChildObjects returns every child, so
		  // the last child's offset is its size minus one; no children gives -1, and getObjectAt
		  // returns null for that.
		  index = getChildObjects(parentRef, smil_file_id).size() - 1; 
		}
		Bookmark currentObj = getObjectAt(parentRef, smil_file_id, index);
		List matches = null;

		while (currentObj != null) {
			if ((currentObj.getKind() == SmilObjectType.Audio) || (currentObj.getKind() == SmilObjectType.Image) || (currentObj.getKind() == SmilObjectType.Text)) {
				matches = new ArrayList(1);
				matches.add(currentObj);
				// The stack is reset to this leaf's index, and each caller that unwinds pushes its
				// own index on top of it.
				currentItemPosition.clear();
				currentItemPosition.push(index);
				return matches;
			} else if (currentObj.getKind() == SmilObjectType.Seq) {
				// The seq gets the rest of the stack, so a deeper index resumes inside it. If the
				// seq has nothing left in this direction, the loop moves to its next sibling with
				// a stack that the recursion has emptied, so that sibling starts from its edge.
				List objList = findItemsFrom(smil_file_id, currentObj, currentItemPosition, after);
				if (objList != null) {
					currentItemPosition.push(index);
					return objList;
				} else if ((parentObj != null) && (parentObj.getKind() == SmilObjectType.Par)) {
					return null;
				}
			} else if (currentObj.getKind() == SmilObjectType.Par) {
				List children = getChildObjects(currentObj.getUid(), smil_file_id);
				matches = new ArrayList(5);
				PagePosition innerPos = new PagePosition();
				int childIndex = 0;
				boolean couldNotFindAll = false;

				for (Iterator c = children.iterator(); c.hasNext();) {
					Bookmark child = (Bookmark) c.next();
					innerPos.clear();
					innerPos.push(childIndex);
					// A media child is fetched by its own index through a fresh one-entry stack,
					// so it doesn't touch the caller's position. Only the media children found are
					// added.
					if (!child.isContainer()) {
						List childMatches = findItemsFrom(smil_file_id, currentObj, innerPos, after);
						if (childMatches != null){
							matches.addAll(childMatches);	
						}
						childIndex++;
					} else {
						// For a container child, the top of the shared stack is set to this
						// child's index so the recursion starts at that child. An existing deeper
						// path is kept only when the top already names it.
						if (currentItemPosition.isEmpty()) {
							currentItemPosition.push(childIndex);
						} else {
							if (((Integer) currentItemPosition.peek()).intValue() != childIndex) {
								currentItemPosition.pop();
								currentItemPosition.push(childIndex);
							}
						}

						List childMatches = findItemsFrom(smil_file_id, currentObj, currentItemPosition, after);

						if (childMatches != null) {
							matches.addAll(childMatches);
							currentItemPosition.push(index);
							return matches;
						}
						// If the container child gives nothing, the par is abandoned and the
						// search goes on to the par's next sibling.
						couldNotFindAll = true;
						break;
					}
				}

				if (!couldNotFindAll) {
					currentItemPosition.push(index);
					return matches;
				}

			}


			if (after){
			  index = index + 1;
			} else { 
			  index = index-1;
			}

			currentObj = getObjectAt(parentRef, smil_file_id, index);

		}
		return null;
	}

	/**
	 * Selects the child at a zero-based offset under parentId in uid order. Negative offsets give
	 * null, and offsets past the last child find no row and give null as well.
	 */
	private Bookmark getObjectAt(long parentId, long smil_file_id, long index) {
		if (index < 0){
			return null;
		}

		String q = "WHERE parent_id = ? and smil_file_id = ? ORDER BY uid ASC LIMIT 1 OFFSET ?";
		String[] p = { String.valueOf(parentId), String.valueOf(smil_file_id), String.valueOf(index) };
		return queryObject(q, p);
	}

	private List getChildObjects(long parentId, long smil_file_id) {
		String whereClause = "WHERE parent_id = ? and smil_file_id = ? ";
		String[] whereArgs = { String.valueOf(parentId), String.valueOf(smil_file_id) };
		return queryObjects(whereClause, whereArgs);
	}

	/**
	 * Returns only the first row, so the ordering and LIMIT that matter must be in whereClause.
	 */
	private Bookmark queryObject(String whereClause, String[] whereArgs) {

		Bookmark obj = null;

		List objList = queryObjects(whereClause, whereArgs);

		if (objList.size() > 0) {
			obj = (Bookmark) objList.get(0);
		}
		return obj;
	}

	/**
	 * whereClause is appended straight after the table name, so it must start with WHERE or ORDER
	 * and can carry ORDER BY, LIMIT and OFFSET. Column indexes 0 to 5 follow the select list.
	 */
	private List queryObjects(String whereClause, String[] whereArgs) {
		String query = "SELECT parent_id, html_id, object_type, is_container, smil_file_id, uid FROM SmilObjGeneric " + whereClause;
		List results = new ArrayList(10);
		Cursor cursor = database.rawQuery(query, whereArgs);
		if (cursor.moveToFirst()) {
			do {
				boolean isContainer = (cursor.getLong(3) != 0);
				SmilObjectType sot = SmilObjectType.fromCode(cursor.getLong(2));
				Bookmark obj = new Bookmark(cursor.getLong(5), cursor.getString(1), sot, isContainer, cursor.getLong(4));
				obj.setParentId(cursor.getLong(0));
				results.add(obj);
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return results;
	}

	// //// Builds the text, audio or image item for a non-container object
	public final NavLeaf getMediaItem(Bookmark b) {
		long bid = b.getUid();

		String sql = "SELECT link_file, link_id, region, audio_clip_start, audio_clip_end FROM SmilObjItem INNER JOIN SmilObjGeneric ON SmilObjGeneric.uid=SmilObjItem.generic_id WHERE SmilObjGeneric.uid=?";
		String[] whereArgs = { String.valueOf(bid) };
		NavLeaf leaf = null;
		Cursor cursor = database.rawQuery(sql, whereArgs);

		if (cursor.moveToFirst()) {
			do {
				// The link file and link id are combined into one IdRef, and its string form
				// becomes the leaf's target.
				IdRef target = new IdRef(cursor.getString(0), cursor.getString(1));
				
				      if (b.getKind() == SmilObjectType.Text) {	
							  leaf = new AnchorNode(b.getHtmlId(), null, target.toString());
				      } else if (b.getKind() == SmilObjectType.Audio) {
					        leaf = new TimeRange(b.getHtmlId(), target.toString(), cursor.getLong(3), cursor.getLong(4));
				      } else if (b.getKind() == SmilObjectType.Image) {
					        leaf = new NavText(b.getHtmlId(), null, target.toString());
					        // look up the image's alternate text
					
					        String altText = getImageAltText(b.getUid());

					        if (altText != null) {
					        	((NavText) leaf).setText(altText);
					        }
				      }
			} while (cursor.moveToNext());

		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return leaf;
	}

	/**
	 * Builds a NavGroupHead for a par or a NavSequence for a seq from the joined container row,
	 * and attaches the link when it is non-empty. Other kinds, or no row, give null.
	 */
	public final NavContainer getContainer(long uid) {

		String sql = "SELECT html_id, object_type, a_href_link, custom_test FROM SmilObjContainer INNER JOIN SmilObjGeneric ON SmilObjGeneric.uid=SmilObjContainer.generic_id WHERE SmilObjGeneric.uid=?";
		String[] whereArgs = { String.valueOf(uid) };
		NavContainer container = null;
		Cursor cursor = database.rawQuery(sql, whereArgs);

		if (cursor.moveToFirst()) {
			do {
				String htmlId = cursor.getString(0);
				SmilObjectType sot = SmilObjectType.fromCode(cursor.getLong(1));
				String link = cursor.getString(2);
				String customTest = cursor.getString(3);
				boolean isExternal = link.trim().toLowerCase().startsWith("http:") || link.trim().toLowerCase().startsWith("https:") || link.trim().toLowerCase().startsWith("www.");
				EncodedPair link_data = null;
				if (null != link && !link.equals("")) {
					link_data = new EncodedPair("", link, isExternal);
				}

				if (sot == SmilObjectType.Par) {
					container = new NavGroupHead(htmlId, customTest);
					container.setLink(link_data);
				} else if (sot == SmilObjectType.Seq) {
					container = new NavSequence(htmlId, customTest);
					container.setLink(link_data);
				}

			} while (cursor.moveToNext());
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return container;
	}

	/**
	 * Returns each distinct link_file that text items point to. The type code is appended as a
	 * literal rather than bound.
	 */
	public final List getTextLinkFiles() {
		List fileList = new ArrayList(15);
		String sql = "SELECT DISTINCT link_file FROM SmilObjItem INNER JOIN SmilObjGeneric ON SmilObjGeneric.uid=SmilObjItem.generic_id WHERE object_type = ";
		sql = sql + String.valueOf(SmilObjectType.Text.getCode());

		Cursor cursor = database.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			do {
				fileList.add(cursor.getString(0));
			} while (cursor.moveToNext());
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return fileList;
	}

	// //// Object counts
	public final long countObjects() {
		String q = "SELECT count(*) FROM SmilObjGeneric";
		return queryCount(q);
	}

	public final long countAudioObjects() {
		String q = "SELECT count(*) FROM SmilObjGeneric WHERE object_type = ";
		q = q + SmilObjectType.Audio.getCode();
		return queryCount(q);
	}

	public final long countTextObjects() {
		String q = "SELECT count(*) FROM SmilObjGeneric WHERE object_type = ";
		q = q + SmilObjectType.Text.getCode();
		return queryCount(q);
	}

	public final long countImageObjects() {
		String q = "SELECT count(*) FROM SmilObjGeneric WHERE object_type = ";
		q = q + SmilObjectType.Image.getCode();
		return queryCount(q);
	}

	/**
	 * Runs a single-value count query and returns 0 when the query yields no row.
	 */
	private long queryCount(String querySql) {
		long c = 0L;
		SQLiteStatement st = database.compileStatement(querySql);
		try {
			c = st.simpleQueryForLong();
		}
		catch (SQLiteDoneException e) {
			return 0L;
		}
		finally {
			st.close();
		}
		return c;
	}

	// //// SmilFiles table
	public final long getSmilFileId(String relativePath) throws NoSuchPageException {
		long smilId = -1L;
		SQLiteStatement st = database.compileStatement("SELECT uid FROM SmilFiles WHERE smil_filename = ?");
		st.bindString(1, relativePath);
		try {
			smilId = st.simpleQueryForLong();

		}
		catch (SQLiteDoneException e) {
			throw new NoSuchPageException("Smil file not in DB");
		}
		finally {
			st.close();
		}
		return smilId;
	}

	/**
	 * Any non-zero processing_complete counts as processed. A missing row also returns false.
	 */
	public final boolean isSmilFileProcessed(long fileId) {
		boolean isProcessed = false;
		SQLiteStatement st = database.compileStatement("SELECT processing_complete FROM SmilFiles WHERE uid = ?");
		st.bindLong(1,fileId);

		try {
			long c = st.simpleQueryForLong();
			if (c == 0L) {
				isProcessed = false;
			} else {
				isProcessed = true;
			}
		}
		catch (SQLiteDoneException e) {
			// not relevant
			return false;
		}
		finally {
			st.close();
		}
		return isProcessed;
	}

	// //// DbInfo and SmilFiles inserts
	public final long insertDbInfo(long schemaVersion, long bookId) {
		// Values are put as strings. SQLite's INTEGER column affinity stores numeric text as
		// integers, and insert returns the new row id or -1 on failure.
		ContentValues values = new ContentValues();
		values.put("db_version", String.valueOf(schemaVersion));// db_version
		values.put("book_id", String.valueOf(bookId));// book_id
		return database.insert("DbInfo", null, values);
	}

	/**
	 * New files start with processing_complete 0. markSmilFileProcessed sets it to 1, which
	 * isSmilFileProcessed then reports.
	 */
	public final long insertSmilFile(String smilFileName) {
		ContentValues values = new ContentValues();
		values.put("smil_filename", smilFileName);
		values.put("processing_complete", "0");
		return database.insert("SmilFiles", null, values);
	}

	public final void markSmilFileProcessed(long smilFileId) {
		ContentValues values = new ContentValues();
		values.put("processing_complete", "1");
		database.update("SmilFiles", values, "uid = ?", new String[] { String.valueOf(smilFileId) });
	}


	// Inserts a list of objects in a single transaction
	public final boolean insertSmilObjects(List objects) {
		// uid is bound explicitly instead of generated, so callers must supply unique uids, and
		// their order sets the sibling order that navigation reads back.
		String q = "INSERT INTO SmilObjGeneric (parent_id, html_id, object_type, is_container, smil_file_id, uid ) VALUES ( ?, ?, ?, ?, ?, ? )";
		if (smilObjInsertStatement == null) {
			smilObjInsertStatement = database.compileStatement(q);
		}
		boolean resultGood = true;
		Iterator i = objects.iterator();
		// One transaction covers all rows. It is committed even when an insert fails, and only the
		// false result reports the failure.
		database.beginTransaction();
		while (i.hasNext()) {
			Bookmark element = (Bookmark) i.next();
			long isCont = 0L;
			// queryObjects reads the container flag back as isContainer.
			if (element.isContainer()) {
				isCont = 1L;
			}
			smilObjInsertStatement.bindLong(1, element.getParentId()); // parent_id
			smilObjInsertStatement.bindString(2, element.getHtmlId());	// html_id generic
			smilObjInsertStatement.bindLong(3, element.getKind().getCode()); // object_type
			smilObjInsertStatement.bindLong(4, isCont); // is_container
			smilObjInsertStatement.bindLong(5, element.getSmilFileId()); // smil_file_id
			smilObjInsertStatement.bindLong(6, element.getUid()); // uid
			long id = smilObjInsertStatement.executeInsert();

			if (id == -1) {
				resultGood = false;
			}
		}
		database.setTransactionSuccessful();
		database.endTransaction();
		return resultGood;
	}

	// Complex bulk insert method for different tables
	// Objects in the Map are NavElement derived types
	public final boolean insertObjectDetails(HashMap objEntries) {
		String QRY_INSERT_OBJ_ITEM = "INSERT INTO SmilObjItem (generic_id, link_file, link_id, region, audio_clip_start, audio_clip_end) VALUES ( ?, ?, ?, ?, ?, ? );";
		String QRY_INSERT_OBJ_CONTAINER = "INSERT INTO SmilObjContainer (generic_id, class, custom_test, a_href_link, a_href_external, seq_dur, seq_end, seq_fill  ) VALUES ( ?, ?, ?, ?, ?, ?, ?, ? );";

		if (itemInsertStatement == null) {
			itemInsertStatement = database.compileStatement(QRY_INSERT_OBJ_ITEM);
		}
		if (containerInsertStatement == null) {
			containerInsertStatement = database.compileStatement(QRY_INSERT_OBJ_CONTAINER);
		}
		boolean resultGood = true;
		Object key;
		database.beginTransaction();
		long lastid = -1;
		for (Iterator l = objEntries.keySet().iterator(); l.hasNext();) {
			key = l.next();
			Long uid = (Long) key;
			NavElement obj = (NavElement) objEntries.get(uid);
			if (obj instanceof NavContainer) {
				NavContainer cont = (NavContainer) obj;
				// clearBindings leaves any column not bound below as NULL, such as the three
				// sequence values for a par.
				containerInsertStatement.clearBindings();
				containerInsertStatement.bindLong(1, uid.longValue());
				// By position, class takes getDescription(), custom_test takes getCustomTest(), and
				// a_href_external takes the link's isHidden() flag. seq_dur, seq_end and seq_fill
				// take the three sequence values below.
				containerInsertStatement.bindString(2, cont.getDescription()); // description
				containerInsertStatement.bindString(3, cont.getCustomTest()); // custom_test
				if (cont.getLink() == null) {
					containerInsertStatement.bindString(4, ""); // a_href_link
					containerInsertStatement.bindLong(5, 0L);
				} else {
					long isHiddenAsLong = 0L;
					if (cont.getLink().isHidden()){
						isHiddenAsLong = 1L;
					}
					containerInsertStatement.bindString(4, cont.getLink().getValue());
					containerInsertStatement.bindLong(5, isHiddenAsLong);
				}
				if (cont instanceof NavSequence) {
					containerInsertStatement.bindString(6, ((NavSequence) cont).getDuration());
					containerInsertStatement.bindString(7, ((NavSequence) cont).getEnd());
					containerInsertStatement.bindString(8, ((NavSequence) cont).getFill());
				}
				lastid = containerInsertStatement.executeInsert();
			} else if (obj instanceof NavLeaf) {
				itemInsertStatement.clearBindings();
				itemInsertStatement.bindLong(1, uid.longValue());
				// Path and fragment go to link_file and link_id, which getMediaItem joins back
				// into an IdRef. Only AnchorNode binds region, and only TimeRange binds the clip
				// times.
				itemInsertStatement.bindString(2, ((NavLeaf) obj).getTarget().getPath());
				itemInsertStatement.bindString(3, ((NavLeaf) obj).getTarget().getFragment());

				if (obj instanceof AnchorNode) {
					itemInsertStatement.bindString(4, ((AnchorNode) obj).getText());
				}
				if (obj instanceof TimeRange) {
					itemInsertStatement.bindLong(5, ((TimeRange) obj).getBegin());
					itemInsertStatement.bindLong(6, ((TimeRange) obj).getEnd());
				}
				lastid = itemInsertStatement.executeInsert();
			}
			if (lastid == -1) {
				resultGood = false;
			}
		}
		database.setTransactionSuccessful();
		database.endTransaction();
		return resultGood;
	}
}
