package com.draletro.mobile.daisy.book.reader;

import com.draletro.mobile.daisy.book.BookException;
import com.draletro.mobile.daisy.navigation.IdRef;
import com.draletro.mobile.daisy.exception.ItemsUnavailableException;
import com.draletro.mobile.daisy.exception.NoNextException;
import com.draletro.mobile.daisy.exception.NoPreviousException;
import com.draletro.mobile.daisy.c.a.smil.AbstractMediaItem;
import com.draletro.mobile.daisy.c.a.smil.NavigatorBase;
import com.draletro.mobile.daisy.c.a.smil.OpfPackage;
import com.draletro.mobile.daisy.c.a.smil.SmilFileItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Walks the package's spine items in order. It keeps one current item and its index, and starts
 * each item on its own low-priority thread. Within an item, fragments come from a cursor. When an
 * item runs out, next and previous move to the neighbouring spine item, and the index is clamped
 * back into 0 to size-1 at either end. Seeking by file name or IdRef selects the matching item
 * first. getUniqueTextFiles gathers the text file references that BookLoader indexes.
 */
final class SmilNavigator {
	
	private OpfPackage book;
	/**
	 * Null until the first call that needs an item starts one.
	 */
	private AbstractMediaItem currentSmil = null;
	/**
	 * Index of currentSmil in the spine list.
	 */
	private int smilIndex;
	
	public SmilNavigator(OpfPackage book) {
		this.book = book;
		smilIndex = 0;
	}
	
	/**
	 * Moves forward through getNextFragments. When the item has none left, it moves to the next
	 * spine item. At the end it restores the saved cursor and throws NoNextException.
	 */
	public final List nextSegments() throws NoNextException {
		List results = null;
		try{
			// Starts the first item lazily. An empty spine makes the lookup throw
			// IndexOutOfBoundsException, which is reported as NoNextException.
			if(currentSmil == null) startCurrentSmil();
		}catch(IndexOutOfBoundsException ex){
			throw new NoNextException();
		}

		// Saved so that the cursor can be put back if there is no next item at all.
		currentSmil.saveCursor();
		
		try {
			results = currentSmil.getNextFragments();
		} catch(NoNextException ex){
			//do nothing, results are null at this point
		}
		
		if(results == null){
			smilIndex++;
			if(smilIndex >= book.getSpineItems().size()){
				// Clamps the index back to the last item. currentSmil was not replaced, so
				// restoring its cursor leaves the reader where it was.
				smilIndex = book.getSpineItems().size() - 1;
				currentSmil.restoreCursor();
				throw new NoNextException();
			}
			// The new item has just been started on its thread; a NoNextException from it goes
			// straight to the caller.
			startCurrentSmil();
			results = currentSmil.getNextFragments();
		}
		
		return results;
	}
	
	/**
	 * Mirrors nextSegments using getPrevFragments. Stepping back into an earlier item resets its
	 * cursor and returns its current fragments, or null if they are unavailable.
	 */
	public final List previousSegments() throws NoPreviousException {
		List results = null;
		try{
			if(currentSmil == null) startCurrentSmil();
		}catch(IndexOutOfBoundsException ex){
			throw new NoPreviousException();
		}
		
		currentSmil.saveCursor();
		
		try {
			results = currentSmil.getPrevFragments();
		} catch (NoPreviousException ex) {
			// do nothing, results are null at this point
		}
		
		if(results == null){
			smilIndex--;
			if(smilIndex < 0){
				// Clamps the index at the first item and restores the cursor, mirroring the
				// end-of-book case in nextSegments.
				smilIndex = 0;
				currentSmil.restoreCursor();
				throw new NoPreviousException();
			}
			startCurrentSmil();
			currentSmil.resetCursor();
			
			try{
				results = currentSmil.getCurrentFragments();
			}catch(ItemsUnavailableException ex){
				//do nothing, return noAudio segments
			}
		}
		
		return results;
	}
	
	public final List getSegmentsById(IdRef idReference) throws ItemsUnavailableException {
		// A null or empty path keeps the current item, and only the fragment is sought within it.
		if(idReference.getPath() != null && !idReference.getPath().equals(""))
			selectSmil(idReference.getPath());
		
		boolean found = currentSmil.seekTo(idReference.getFragment());
		if(!found) 
			throw new ItemsUnavailableException("Couldn't find the ID within the SMIL.");
		
		return getCurrentSegments();
	}
	
	public final List getSegmentsFrom(String fileName, PagePosition position) throws ItemsUnavailableException {
		selectSmil(fileName);
		// Polls every 250 ms while the item is still loading and the position is not yet valid.
		// The loop ends as soon as either condition changes, and the cursor is then set.
		while(!currentSmil.isLoaded() 
				&& !currentSmil.isCursorValid(position)){
			try{Thread.sleep(250);}catch(InterruptedException e1){}
		}
		currentSmil.setCursor(position);
		return getCurrentSegments();
	}
	
	private void selectSmil(String fileName) throws ItemsUnavailableException {
		// The item is switched only when the name differs without regard to case. The first item
		// with a matching name wins.
		if(currentSmil == null || !fileName.equalsIgnoreCase(currentSmil.getFileName())){
			List<AbstractMediaItem> smils = book.getSpineItems();
			boolean found = false;
			for(int x = 0; x < smils.size(); x++){
				AbstractMediaItem smil = smils.get(x);
				if(smil.getFileName().equalsIgnoreCase(fileName)){
					this.smilIndex = x;
					found = true;
					break;
				}
			}
			if(!found) throw new ItemsUnavailableException("Could not locate the corresponding SMIL file");
			startCurrentSmil();
		}
	}
	
	/**
	 * Starts the item at smilIndex if none has been started yet.
	 */
	public final List getCurrentSegments() throws ItemsUnavailableException {
		if(currentSmil == null) startCurrentSmil();
		return currentSmil.getCurrentFragments();
	}
	
	/**
	 * Expects an item to have been started by an earlier call.
	 */
	public final String getCurrentFileName() {
		return currentSmil.getFileName();
	}
	
	public final PagePosition getCurrentPosition() {
		return currentSmil.getCursor();
	}
	
	final List getUniqueTextFiles() throws BookException {
		List results = null;
		try{
			HashSet<String> textFiles = new HashSet<String>();
			
			firstLoop:
			for(int x = 0; x < book.getSpineItems().size(); x++){
				AbstractMediaItem smilFile = (AbstractMediaItem) book.getSpineItems().get(x);
				try{
					if(smilFile instanceof NavigatorBase){
						// NavigatorBase items are loaded on the calling thread before their
						// fragments are read.
						smilFile.load();
					}else if(smilFile instanceof SmilFileItem && x > 0){
						break firstLoop;
					}
					
					List textFileList = smilFile.getAllFragments();
					for(String text : (List<String>)textFileList){
						if(!textFiles.contains(text)){
							textFiles.add(text);
						}
					}
				} catch(BookException ex){
					System.out.println(ex.getMessage());
				} catch (IOException e) {
					System.out.println(e.getMessage());
				}
				smilFile.cancel();
			}
			
			// Built from a HashSet, so the order of the returned files is not fixed.
			results = new ArrayList(textFiles.size());
			for(String text : textFiles){
				results.add(text);
			}

		}catch(Exception ex){
			throw new BookException("Failed to get all Unique text files");
		}
		return results;
	}
	
	private boolean startCurrentSmil(){
		// Before switching, the old item is cancelled if still loading, and its cursor is reset to
		// an empty position and saved.
		if(currentSmil != null){
			if(!currentSmil.isLoaded())
				currentSmil.cancel();
			currentSmil.setCursor(new PagePosition());
			currentSmil.saveCursor();
		}
		// An out-of-range smilIndex makes this lookup throw IndexOutOfBoundsException, which the
		// next and previous callers map to their own exceptions.
		currentSmil = (AbstractMediaItem) book.getSpineItems().get(smilIndex);
		Thread smilThread = new Thread(currentSmil);
		smilThread.setPriority(Thread.MIN_PRIORITY);
		smilThread.start();
		return true;
	}
}
