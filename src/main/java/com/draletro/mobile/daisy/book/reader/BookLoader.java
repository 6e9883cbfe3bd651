/*
 * Finds a book package under a directory, opens a tags.db database beside it and loads the
 * package. From there it either indexes the book into the databases (importBook) or serves
 * playback segments through a SmilNavigator. The constructor checks for an ePub mimetype file
 * first, then an .opf package, then a DAISY 2.02 ncc.html, and throws ValidationException if none
 * is present. init must run after book, baseDir and tagsDb are set: it loads the package and
 * builds the navigator that the segment methods delegate to.
 */
package com.draletro.mobile.daisy.book.reader;

import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteException;

import com.draletro.mobile.daisy.book.BookException;
import com.draletro.mobile.daisy.navigation.AnchorNode;
import com.draletro.mobile.daisy.navigation.IdRef;
import com.draletro.mobile.daisy.c.a.database.BookDatabase;
import com.draletro.mobile.daisy.c.a.database.BookSource;
import com.draletro.mobile.daisy.c.a.database.SmilDatabase;
import com.draletro.mobile.daisy.exception.ItemsUnavailableException;
import com.draletro.mobile.daisy.exception.NoMatchException;
import com.draletro.mobile.daisy.exception.NoNextException;
import com.draletro.mobile.daisy.exception.NoPreviousException;
import com.draletro.mobile.daisy.exception.ParseFailureException;
import com.draletro.mobile.daisy.exception.ValidationException;
import com.draletro.mobile.daisy.c.a.smil.AbstractMediaItem;
import com.draletro.mobile.daisy.c.a.smil.Daisy202Package;
import com.draletro.mobile.daisy.c.a.smil.DtbookContentTask;
import com.draletro.mobile.daisy.c.a.smil.OpfPackage;
import com.draletro.mobile.daisy.c.a.smil.SmilFileItem;
import com.draletro.mobile.daisy.textchunk.ChunkBuffer;
import com.draletro.mobile.daisy.download.DownloadItem;

import java.io.File;
import java.io.IOException;
import java.util.List;

public final class BookLoader {
	private OpfPackage book;
	private SmilNavigator navigator;
	/**
	 * Shared database of books; receives one row per imported book.
	 */
	private BookDatabase tagsWriter;
	/**
	 * Per-book database at baseDir + "tags.db"; it is also passed into the package, which writes
	 * parsed SMIL and text data to it.
	 */
	private SmilDatabase tagsDb;
	private boolean valid = false;
	/**
	 * Directory of the located package file, kept ending in "/" so that file names can be appended
	 * directly.
	 */
	private String baseDir;
	
	/**
	 * With reinitialize set, any existing tags.db is deleted before it is reopened. SQLite errors
	 * are turned into ValidationException after the per-book database is closed.
	 */
	public BookLoader(String fileDir, BookSource source, BookDatabase tagsWriter, boolean reinitialize) throws ValidationException {
		try {
			// FileFinder searches the whole tree and compares names without regard to case, so a
			// mimetype file at any depth rejects the directory.
			if(FileFinder.findFiles(fileDir, "mimetype").length > 0){
				throw new ValidationException("DarwinReader currently does not support ePub books");
			}
			// FileFinder can return more than one match, and only the first is used as the
			// package.
			File files[] = FileFinder.findFiles(fileDir, "*.opf");
			if(files.length > 0){
				baseDir = files[0].getParent();
				if(!baseDir.endsWith("/")) baseDir += "/";
				if(reinitialize && new File(baseDir + "tags.db").exists()) new File(baseDir + "tags.db").delete();
				tagsDb = new SmilDatabase(baseDir + "tags.db", reinitialize);
				book = new OpfPackage(baseDir, files[0].getName(), source, tagsWriter, tagsDb);
				init(tagsWriter);
				return;
			}
			File nccFiles[] = FileFinder.findFiles(fileDir, "ncc.html");
			if(nccFiles.length > 0){
				baseDir = nccFiles[0].getParent();
				if(!baseDir.endsWith("/")) baseDir += "/";
				if(reinitialize && new File(baseDir + "tags.db").exists()) new File(baseDir + "tags.db").delete();
				tagsDb = new SmilDatabase(baseDir + "tags.db", reinitialize);
				book = new Daisy202Package(baseDir, nccFiles[0].getName(), source, tagsWriter, tagsDb);
				init(tagsWriter);
				return;
			}
		} catch (SQLiteException e){
			if(tagsDb != null) tagsDb.close();
			throw new ValidationException(e.getMessage());
		}
		// Reached only when neither an .opf nor an ncc.html file was found.
		if(tagsDb != null) tagsDb.close();
		throw new ValidationException("Could not find any valid OPF files");
	}
	
	public final boolean isValid(){
		return valid;
	}
	
	public final void close() {
		if(book.getSmilDatabase() != null)
			book.getSmilDatabase().close();
	}
	
	/**
	 * Precondition: book and baseDir are already set, and the package file must exist beneath
	 * baseDir.
	 */
	private void init(BookDatabase tagsWriter) throws ValidationException{
		if(!new File(baseDir + book.getFileName()).exists())
			throw new ValidationException("package file does not exist");
		this.tagsWriter = tagsWriter;
		
		//load the package
		try {
			book.load();
		} catch (IOException e) {
			// The per-book database is closed before rethrowing, because the caller gets no loader
			// object to close it through.
			if(tagsDb != null) tagsDb.close();
			throw new ValidationException(e.getMessage());
		} catch (BookException e) {
			if(tagsDb != null) tagsDb.close();
			throw new ValidationException(e.getMessage());
		}
		
		// Created only after a successful load, so the segment methods depend on init having
		// completed.
		this.navigator = new SmilNavigator(book);
	}

	
	//imports the book into the tags databases, indexing its smil and text files
	public final long importBook(DownloadItem importItem) throws BookException{
		
		// Re-importing replaces the earlier entry for the same identifier instead of adding a
		// duplicate.
		if(tagsWriter.hasBook(book.getIdentifier())){ 
			tagsWriter.deleteBook(book.getIdentifier());
		}
		// Empties the per-book database so that indexing starts from nothing.
		tagsDb.clearAll();
		
		
		BookSource bookSource = importItem.getSource();
		// A single-file package is recorded with the NLS source, whatever source the download
		// reports.
		bookSource = book.isSingleFile()? BookSource.NLS : bookSource;
		
		// The returned row id acts as the book's offset. It is stored in the per-book database,
		// returned to the caller, and set to -1 on failure.
		long offset = tagsWriter.insertBook(book.getIdentifier(), 
											  importItem.getBookId(), 
											  book.getFormat(), 
				 							  bookSource, 
				 							  importItem.getCategoryId(), 
				 							  baseDir, book.getBookTitle(), 
				 							  book.getPublisherOrCreator(), 
				 							  book.getDateMillis());
		
		tagsDb.insertDbInfo(SmilDatabase.schemaVersion, offset);
		
		//parse smil files into the database
		for(AbstractMediaItem smil : (List<AbstractMediaItem>) book.getSpineItems()){
			// Only SmilFileItem entries are indexed here. The file id is assigned before load so
			// that parsed rows can refer to it, and the file is marked processed only after its
			// load succeeds.
			if(smil instanceof SmilFileItem){
				try {
					long fileId = tagsDb.insertSmilFile(smil.getFileName());
					((SmilFileItem)smil).setFileOffset(fileId);
					smil.load();
					tagsDb.markSmilFileProcessed(fileId);
				} catch (IOException e){
					throw new BookException("Failed to parse the SMILs to the Database.");
				}
			}
		}
		
		book.loadTextFiles();
		
		//store text file information 
		textFileLoop:
		for(String textFile : (List<String>) navigator.getUniqueTextFiles()) {
			try {
				long textFileOffset = tagsDb.getTextFileUid(textFile);
				// -1 means the text file is not stored yet. It is inserted with its CRC32, and its
				// uid is then read back.
				if(textFileOffset == -1){
					long crc32 = FileChecksum.computeCrc32(baseDir + textFile);
					if(!tagsDb.insertTextFile(textFile, crc32)){
						// A failed insert stops the loop and returns -1, which also skips the
						// count update below.
						offset = -1;
						break textFileLoop;
					}
					textFileOffset = tagsDb.getTextFileUid(textFile);
				}
				
				//index the text file
				DtbookContentTask task = book.findTextItem(textFile);
				task.setOffset(textFileOffset);
				task.load();
			}catch(NoMatchException e){
				throw new BookException("Could not find text file");
			} catch (IOException e) {
				throw new BookException("Failed to parse the text files to the Database.");
			}
		}
		
		
		if(offset != -1){
			//at this point everything looks like it was indexed correctly
			long tocItems = 0;
			long lengthInMs = 0;
			long pageItems = 0;
			try {
				if(book.getSmilDatabase() != null) {
					// Text objects are stored as TOC items, image objects as page items, and audio
					// objects as the length in milliseconds.
					tocItems = book.getSmilDatabase().countTextObjects();
					pageItems = book.getSmilDatabase().countImageObjects();
					lengthInMs = book.getSmilDatabase().countAudioObjects();
				}
				tagsWriter.updateBookCounts(offset, tocItems, lengthInMs, pageItems);
			}catch(SQLiteDatabaseCorruptException ex){
				throw new BookException("TagsDB was corrupt after insertion completed");
			}
		}
		
		// Closes the package's SMIL database once indexing ends, on both success and the -1 path.
		close();
		
		return offset;
	}
	
	public final List getNextSegments() throws NoNextException {
		return navigator.nextSegments();
	}
	
	public final List getPreviousSegments() throws NoPreviousException {
		return navigator.previousSegments();
	}
	
	public final List getSegmentsAt(IdRef bookmark) throws ItemsUnavailableException {
		return navigator.getSegmentsById(bookmark);
	}
	
	public final List getSegmentsFrom(String fileName, PagePosition position) throws ItemsUnavailableException {
		return navigator.getSegmentsFrom(fileName, position);
	}
	
	public final IdRef getPosition(String htmlID) throws ItemsUnavailableException {
		// Maps an HTML element id to the SMIL reference stored for it in the per-book database,
		// then parses that reference into an IdRef.
		String smilRef = tagsDb.getTextByHtmlId(htmlID);
		if(smilRef == null) throw new ItemsUnavailableException("Could not find htmlID with a valid SmilRef");
		return IdRef.parse(smilRef);
	}
	
	public final List getCurrentSegments() throws ItemsUnavailableException {
		return navigator.getCurrentSegments();
	}
	
	public final String getCurrentFileName() {
		return navigator.getCurrentFileName();
	}
	
	public final PagePosition getCurrentPosition() {
		return navigator.getCurrentPosition();
	}
	
	public final OpfPackage getBook() {
		return this.book;
	}
	
	/**
	 * Resolves the pointer's target path to a text item, then extracts the element named by the
	 * target's id attribute, with linear passed through.
	 */
	public final ChunkBuffer getSegmentText(AnchorNode pointer, boolean linear) throws ParseFailureException {
		IdRef textRef = pointer.getTarget();
		DtbookContentTask textItem = null;
		try{
			textItem = book.findTextItem(textRef.getPath());
		}catch(NoMatchException ex){
			throw new ParseFailureException("Could not find text file");
		}
		return textItem.findElement(textRef.toIdAttribute(), linear);
	} 
}
