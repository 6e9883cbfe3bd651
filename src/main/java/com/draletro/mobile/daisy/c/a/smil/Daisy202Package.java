/*
 * Loads a DAISY 2.0.2 book from its html navigation document. load() parses that document and
 * takes the reading order from master.smil when that file exists, or else from the document's
 * links. It then adds the document, one ExtendedSmilFileItem per spine entry and one
 * DtbookContentTask per text file already in the SMIL database to the inherited items map.
 * loadTextFiles() needs the spine that load() fills, and it adds tasks for referenced text files
 * that items does not yet hold.
 */
package com.draletro.mobile.daisy.c.a.smil;

import com.draletro.mobile.daisy.book.BookException;
import com.draletro.mobile.daisy.book.reader.FileChecksum;
import com.draletro.mobile.daisy.c.a.database.BookDatabase;
import com.draletro.mobile.daisy.c.a.database.BookSource;
import com.draletro.mobile.daisy.c.a.database.DaisyFormat;
import com.draletro.mobile.daisy.c.a.database.SmilDatabase;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Represents a DAISY 2.0.2 book. Its files are listed by master.smil or,
 * without it, by the links of its html navigation document.
 *
 */
public final class Daisy202Package extends OpfPackage
{
        /**
         * Creates the parser for this package.
         */
        @Override
        public final PackageParser newParser() {
                return new NullPackageParser( basePath, this );
        }

        @Override
        public final DaisyFormat getFormat() { return DaisyFormat.DAISY202; }

        /**
         * All arguments go to OpfPackage, which keeps baseDir as basePath, the prefix of every
         * path built here.
         */
        public Daisy202Package( String baseDir, String fileName, BookSource bookSource, BookDatabase bookDatabase, SmilDatabase smilDatabase ) {
                super( baseDir, fileName, bookSource, bookDatabase, smilDatabase );
        }

        @Override
        public final void loadTextFiles() throws BookException {
                try {

                        // Scan the spine items (SMIL documents) and add their text file references to the items list
                        for( Iterator iter = spine.iterator(); iter.hasNext(); )	{
                                String smilId = (String) iter.next();

                                ExtendedSmilFileItem smilItem = (ExtendedSmilFileItem)items.get( smilId );
                                smilItem.load();

                                for( Iterator iter2 = smilItem.getAllFragments().iterator(); iter2.hasNext(); )	{
                                        String textfileId = (String) iter2.next();

                                        // Files already in items, including those load() took from
                                        // the database map, are skipped and need no database
                                        // query.
                                        if( items.containsKey( textfileId ) == false ) {
                                                long uid = smilDatabase.getTextFileUid( textfileId );

                                                // A uid of -1 means unknown: the file is inserted
                                                // with the CRC32 of basePath plus its id, then
                                                // looked up again.
                                                if( uid == -1 )
                                                        if( smilDatabase.insertTextFile( textfileId, FileChecksum.computeCrc32( basePath + textfileId ) ) )
                                                                uid = smilDatabase.getTextFileUid( textfileId );

                                                // A file whose uid is still -1 gets no task and
                                                // stays out of items.
                                                if( uid != -1 ) {
                                                        items.put( textfileId, new DtbookContentTask( textfileId, basePath, textfileId, uid, smilDatabase ) );
                                                }
                                        }
                                }
                        }

                } catch( IOException ioe ) {
                        // Only the IOException's message is kept.
                        throw new BookException( ioe.getMessage() );
                }
        }

        @Override
        public final void load() throws BookException, IOException {
                // Daisy2.0.2 manifest is kept in the ncx file
                HtmlNavDocument ncxDocument = new HtmlNavDocument( "ncx", basePath, fileName );
                ncxDocument.load();

                // Stored under "ncx", the key getNcxItem looks up.
                items.put( "ncx", ncxDocument );

                // Need to open master.smil and load it...
                File f = new File(basePath + "master.smil");
                // basePath is joined to the name with no separator, so it must end with one for
                // this check to find the file.
                if(f.exists()) {
                   SmilFileListTask mastersmil = new SmilFileListTask("mastersmil", basePath, "master.smil");
                mastersmil.load();

                // Each ref element of master.smil adds the path part of its src, in document
                // order.
                spine.addAll(mastersmil.getEntries());
                } else {
                   // Otherwise the spine is the distinct file paths of the navigation document's
                   // fragment links, in order of first appearance.
                   spine.addAll(ncxDocument.getLinks());
                }

                publisher = ncxDocument.creator;
                creator = ncxDocument.publisher;
                bookTitle = ncxDocument.bookTitle;

                // Dynamically create smilitems for each spine entry

                for(Iterator iter = spine.iterator(); iter.hasNext(); )
                {
                   String smilFilename = (String) iter.next();

                   // The spine string is both the item id and the file name relative to basePath.
                   ExtendedSmilFileItem smil = new ExtendedSmilFileItem(smilFilename, basePath, smilFilename, smilDatabase);
                items.put(smilFilename, smil);
                }
                // Now add the files known to the database to the items list
                HashMap<String, Integer> titleFileIdList = smilDatabase.getTextFileIdMap();
                // Each entry maps a text file name to its uid in the SMIL database.
                for( String filename : titleFileIdList.keySet() )
                {
                   items.put( filename, new DtbookContentTask( filename, basePath, filename, titleFileIdList.get( filename ), smilDatabase) );
                }

        }
}
