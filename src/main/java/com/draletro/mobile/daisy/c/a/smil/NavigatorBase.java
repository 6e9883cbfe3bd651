/*
 * Holds the navigation tree that a SmilParser builds from one SMIL file, plus a PagePosition
 * cursor over it. The parser installs its root through setDocument and reports each referenced
 * text file through addName, possibly while another thread is still loading. Because of that,
 * forward reads and seekTo poll isLoaded and sleep. Each read moves the cursor's first index by
 * one step and asks the document to collect items forward or backward from there. Cursor getters
 * and setters copy by clone, so callers never share the live cursor.
 */
package com.draletro.mobile.daisy.c.a.smil;

import com.draletro.mobile.daisy.navigation.NavContainer;
import com.draletro.mobile.daisy.book.reader.PagePosition;
import com.draletro.mobile.daisy.exception.ItemsUnavailableException;
import com.draletro.mobile.daisy.exception.NoNextException;
import com.draletro.mobile.daisy.exception.NoPreviousException;
import com.draletro.mobile.daisy.book.reader.types.FileKind;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Logger;

public class NavigatorBase extends AbstractMediaItem {
    protected PagePosition currentPosition;
    /**
     * Names of text files referenced by the SMIL file; every access synchronizes on the set itself
     * because the parser may fill it on another thread.
     */
    protected HashSet names = new HashSet();
    protected NavContainer document;
    /**
     * Null until saveCursor first runs; restoreCursor clones it.
     */
    protected PagePosition savedPosition;

    /**
     * Returns a new parser on every call; constructing one replaces the document with an empty
     * root.
     */
    public final AbstractSmilParser getParser() {
        return createParser();
    }

    public NavigatorBase(String title, String baseDir, String fileName) {
        super(title, baseDir, fileName, FileKind.SMIL_files);
        currentPosition = new PagePosition();
    }

    public SmilParser createParser() {
        return new SmilParser(baseDir, this);
    }

    @Override
    public final void cancel() {
        super.cancel();
        // Drops the tree, so later reads see no document until a new parser installs one.
        document = null;
    }

    final void setDocument(NavContainer c) {
        this.document = c;
    }

    @Override
    protected final void onDocumentEnd() {
    }

    @Override
    public final List getAllFragments() {
        // Copies the names under the lock, so the caller gets a snapshot that later addName calls
        // do not change.
        List files = new ArrayList(names.size());

        synchronized (names) {
            for (String name : (HashSet<String>) names) {
                files.add(name);
            }
        }

        return files;
    }

    final void addName(String name) {
        synchronized (names) {
            if (!names.contains(name))
                names.add(name);
        }
    }

    @Override
    public final void saveCursor() {
        savedPosition = (PagePosition) currentPosition.clone();
    }

    @Override
    public final void restoreCursor() {
        currentPosition = (PagePosition) savedPosition.clone();
    }

    @Override
    public final List getNextFragments() throws NoNextException {
        List elems = null;
        // While loading is still running, the cursor is saved so that each retry starts again from
        // the same position.
        if (!isLoaded())
            saveCursor();
        
        // Wait for the background load while no items are available yet.
        while (elems == null) {
            boolean loaded = isLoaded();

            // An empty position is passed unchanged, so the first call reads from the start of the
            // document.
            if (!currentPosition.empty()) {
            	currentPosition.set(0, ((Integer) currentPosition.get(0)) + 1);
            }

            if (document != null)
                elems = document.collectForward(currentPosition);

            if (elems != null || loaded)
                break;

            try {
                restoreCursor();
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }

        // Reached only when loading has finished and the document still yields nothing forward.
        if (elems == null)
            throw new NoNextException();

        return elems;

    }

    @Override
    public final List getPrevFragments() throws NoPreviousException {
        // Steps back one position and collects backward without waiting for loading.
        if (!currentPosition.empty()) {
        	currentPosition.set(0, (Integer) currentPosition.get(0) - 1);
        }
        
        List elems = document.collectBackward(currentPosition);

        if (elems == null) {
            throw new NoPreviousException();
        }

        return elems;
    }

    @Override
    public final boolean resetCursor() {
        // Reads forward until NoNextException, leaving the cursor past the last item; the result
        // is always true.
        while (true) {
            try {
                getNextFragments();
            } catch (NoNextException e) {
                return true;
            }
        }

    }

    @Override
    public final boolean seekTo(String id) {
        // Matches into a fresh position, so currentPosition changes only when the id is found.
        PagePosition temp = new PagePosition();
        boolean found = false;
        
        if (document != null) {
            found = document.matchState(temp, id);
        }

        // A miss during loading may only mean the id is not parsed yet, so the method waits until
        // loading ends and searches once more.
        if(!found && !isLoaded()) {
        	while(!isLoaded()) {
        		try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
        	}
        
            found = document.matchState(temp, id);
        }

        if (found) {
        	currentPosition = temp;
        }
        
        return found;
    }

    @Override
    public final List getCurrentFragments() throws ItemsUnavailableException {
        // Reads at the cursor without moving it.
        List elems = document.collectForward(currentPosition);

        if (elems == null) {
            throw new ItemsUnavailableException("Could not get current items at current position: " + 
            		currentPosition.toString());
        }

        return elems;
    }

    @Override
    public final PagePosition getCursor() {
        return (PagePosition) this.currentPosition.clone();
    }

    @Override
    public final void setCursor(PagePosition pos) {
        this.currentPosition = (PagePosition) pos.clone();
    }

    @Override
    public final boolean isCursorValid(PagePosition pos) {
        // Takes the document's entry position; with no document, valid stays an empty
        // PagePosition. The method returns true only when valid compares above pos.
        PagePosition valid = new PagePosition();
        
        if (document != null) {
            document.enterState(valid);
        }
        
        if (valid.compareWith(pos) <= 0) {
        	return false;
        } else {
            Logger.getLogger(this.getClass().getSimpleName()).info("Success! Compared curpos: " + valid.toString() + " to " + pos.toString());
        	return true;
        }
    }
}
