package com.draletro.mobile.daisy.c.a.smil;

import com.draletro.mobile.daisy.book.BookException;
import com.draletro.mobile.daisy.c.a.database.BookDatabase;
import com.draletro.mobile.daisy.c.a.database.BookSource;
import com.draletro.mobile.daisy.c.a.database.DaisyFormat;
import com.draletro.mobile.daisy.c.a.database.SmilDatabase;
import com.draletro.mobile.daisy.exception.NoMatchException;
import com.draletro.mobile.daisy.book.reader.types.FileKind;
import com.draletro.mobile.daisy.book.reader.types.MediaType;
import com.draletro.mobile.daisy.book.reader.types.Structure;
import com.draletro.mobile.daisy.security.encryption.MissingEntryException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Represents a DAISY 3 file set. DAISY 3 file sets are defined by an OPF Package file.
 * from this XML file a list of other XML files can be found.
 *
 */
public class OpfPackage extends XmlDocumentTask {
    protected String bookTitle;
    protected String creator;
    protected String publisher;

    private String identifier;
    private String date;
    private String language;
    private String rights;
    private String totalTime;

    protected SmilDatabase smilDatabase = null;

    private boolean available = true;

    private Structure structure;
    private MediaType mediaType;

    private BookDatabase bookDatabase;
    private BookSource bookSource;
    protected String basePath;

    // Items of this package, mapped by id
    protected HashMap items;

    // Ids of the spine items, in reading order
    protected List spine;

    @Override
    public final XmlContentHandler createHandler() {
        return newParser();
    }

    public DaisyFormat getFormat() { return DaisyFormat.DAISY3; }

    public OpfPackage( String baseDir, String fileName, BookSource bookSource, BookDatabase bookDatabase, SmilDatabase smilDatabase ) {
        super( "opf", baseDir, fileName, FileKind.Package_file );
        this.bookDatabase = bookDatabase;
        this.smilDatabase = smilDatabase;
        this.bookSource = bookSource;
        // The base directory is also kept as basePath for parsers. The title is always "opf".
        this.basePath = baseDir;
        items = new HashMap();
        spine = new ArrayList( 10 );
        structure = Structure.Unknown;
        mediaType = MediaType.Unknown;
    }

    public boolean isSingleFile() { return false; }

    /**
     * Creates the parser for this package file.
     */
    public PackageParser newParser() {
        return new PackageParser( basePath, this );
    }

    /** Add an OpfItem to this packages items */
    public final void addItem( XmlDocumentTask item ) {
        // Null items are ignored.
        if( item != null ) {
            String id = item.getTitle();

            // The key is the title, or the file name if the title is null or empty. If the key is
            // already taken, the file name is used instead. For example, two items titled "x" in
            // a.smil and b.smil give keys "x" and "b.smil". If the file name clashes too, the
            // later item replaces the earlier one.
            if( ( id == null ) || ( id.equals( "" ) == true ) )
            {
                id = item.getFileName();
            }

            if( items.containsKey( id ) == true ) id = item.getFileName();

            items.put( id, item );
        }
    }

    public final void addSpineEntry( String id ) {
        spine.add( id );
    }

    /**
     * Gets all the SMIL file items in this set
     *
     * @return
     *  List containing items
     */
    public final List getSpineItems() {
        List sifItems = new ArrayList( spine.size() );

        for( Iterator iter = spine.iterator(); iter.hasNext(); ) {
            String id = (String) iter.next();
            // A spine id with no item adds null, so the result always has spine.size() entries.
            // Every mapped spine item must be an AbstractMediaItem.
            AbstractMediaItem ai = (AbstractMediaItem)items.get( id );
            sifItems.add( ai );
        }

        return sifItems;
    }

    /**
     * Does nothing here; Daisy202Package overrides it.
     */
    public void loadTextFiles() throws BookException {
    }

    /**
     * Gets this package's OpfItem that points to the Ncx file item
     *
     * @return
     *      An XmlDocumentTask
     */
    public final XmlDocumentTask getNcxItem() throws NoMatchException {
        // Found only under the key "ncx", for example an item titled "ncx".
        XmlDocumentTask ncxItem = (XmlDocumentTask)items.get( "ncx" );
        if( ncxItem == null ) throw new NoMatchException();
        return ncxItem;
    }

    /**
     * Gets the book's navigation file (the NCX, or ncc.html for DAISY 2.02): the first
     * navigation document among this package's items.
     *
     * @return
     *      Its full path and the format code that selects its reader
     */
    public final NavigationFile getNavigationFile() throws NoMatchException {
        for( Iterator iter = items.values().iterator(); iter.hasNext(); ) {
            Object item = iter.next();
            if( item instanceof NavDocument ) {
                NavDocument nav = (NavDocument) item;
                return new NavigationFile( getFormat().getCode(), nav.getBaseDir() + nav.getFileName() );
            }
        }

        throw new NoMatchException();
    }

    /**
     * Gets the metadata that goes with the navigation file: the 16-byte key of its text, all
     * zero when the book has none.
     */
    public final Metadata getMetadata() {
        byte[] key = null;
        if( this instanceof LegacyPackage ) {
            try {
                key = ((LegacyPackage) this).getReader().getTextDecryptor().getKey();
            } catch( MissingEntryException e ) {
                key = null;
            }
        }
        return new Metadata( key );
    }

    /**
     * Looks for the XmlDocumentTask file with the specified asset.
     *
     * @param asset
     *		File name of which to search
     *
     * @return
     *		The file for which the search was conducted
     */
    public final DtbookContentTask findTextItem( String asset )
    throws NoMatchException {
        for( Iterator iter = items.values().iterator(); iter.hasNext(); ) {
            XmlDocumentTask xmlTask = (XmlDocumentTask) iter.next();
            if( ( xmlTask instanceof DtbookContentTask ) ) {
                // A linear scan of all items. If several match, which one is returned depends on
                // HashMap iteration order.
                if( xmlTask.getFileName().equals( asset ) == true ) return (DtbookContentTask) xmlTask;
            }
        }

        throw new NoMatchException();
    }

    /**
     * A null title reads as "".
     */
    final public String getBookTitle() { return (bookTitle == null)? "" : bookTitle; }

    final public void setBookTitle(String bookTitle)
    {
       this.bookTitle = bookTitle;
    }

    final public String getIdentifier() { return identifier; }
    final public void setIdentifier(String identifier)
    {
       this.identifier = identifier;
    }

    final public String getPublisherOrCreator() {
       // The publisher if it is non-empty, else the creator, else "".
       return (publisher != null && !publisher.equals("")) ? publisher : ((creator != null) ? creator : "");
    }

    final public void setCreator(String creator)
    {
       this.creator = creator;
    }
    final public void setPublisher(String publisher)
    {
       this.publisher = publisher;
    }

    final public String getDate() { return date; }

    /**
     * Expects "year-month-day". For example, "2004-03-15" gives 15 March 2004 in the default time
     * zone, with the current time of day kept. Returns -1 for null, empty, a different number of
     * parts, or non-numeric parts.
     */
    final public long getDateMillis() {
       long ret = -1;
       try {
          if( ((date != null) && (!date.equals(""))) ) {
             String[] parts = date.split( "-" );
             if( parts.length == 3 ) {
                int year = Integer.parseInt( parts[0] );
                int month = Integer.parseInt( parts[1] );
                int day = Integer.parseInt( parts[2] );
                Calendar c = Calendar.getInstance();
              // Calendar months are zero-based, hence month-1. The default lenient Calendar rolls
              // out-of-range values over instead of failing.
              c.set(year, month-1, day);
              ret = c.getTimeInMillis();
                return ret;
             }
          }
       } catch(Exception e) {

       }
       return ret;
    }

    final public void setDate(String date)
    {
       this.date = date;
    }

    final public void setLanguage(String language)
    {
       this.language = language;
    }

    final public void setStructure(Structure structure)
    {
       this.structure = structure;
    }

    final public void setMediaType(MediaType mediaType)
    {
       this.mediaType = mediaType;
    }

    final public void setRights(String rights)
    {
       this.rights = rights;
    }

    final public void setTotalTime(String totalTime)
    {
       this.totalTime = totalTime;
    }

    /**
     * Where a book's navigation file is and which DaisyFormat code reads it.
     */
    public static final class NavigationFile {
        private final int version;
        private final String path;

        NavigationFile( int version, String path ) {
            this.version = version;
            this.path = path;
        }

        public final int getVersion() { return version; }
        public final String getPath() { return path; }
    }

    /**
     * Holds the 16-byte key; a missing key reads as 16 zero bytes.
     */
    public static final class Metadata {
        private final byte[] key = new byte[16];

        Metadata( byte[] key ) {
            if( key != null ) System.arraycopy( key, 0, this.key, 0, Math.min( key.length, 16 ) );
        }

        public final byte[] getKey() { return key; }
    }

    public final BookDatabase getBookDatabase() { return bookDatabase; }
        public final SmilDatabase getSmilDatabase() { return smilDatabase; }
    public final BookSource getBookSource() { return bookSource; }
}
