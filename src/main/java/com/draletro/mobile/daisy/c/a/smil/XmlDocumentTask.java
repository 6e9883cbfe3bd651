/*
 * Loads one XML file of a book, either directly or as a Runnable. load reads the first line
 * through a second stream to choose an encoding from the XML declaration, then parses with a fresh
 * handler from createHandler, and on a SAXException reopens the file and parses once more.
 * analyzed, read by isLoaded, marks a finished load so that later load calls do nothing until
 * cancel clears it. Parser configuration failures become IOException and validation failures
 * become BookException.
 */
package com.draletro.mobile.daisy.c.a.smil;

import com.draletro.mobile.daisy.book.BookException;
import com.draletro.mobile.daisy.exception.ValidationException;
import com.draletro.mobile.daisy.book.reader.types.FileKind;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public abstract class XmlDocumentTask implements Runnable {
    /**
     * Set to true only after a successful parse; other threads poll it through isLoaded.
     */
    protected boolean analyzed = false;
    /**
     * Set by cancel and reset at the start of load.
     */
    protected boolean cancelled = false;
    protected String title;
    protected String baseDir;
    protected String fileName;
    protected FileKind kind;

    protected abstract XmlContentHandler createHandler();

    public XmlDocumentTask(String title, String baseDir, String fileName,
            FileKind kind) {
        this.title = title;
        this.baseDir = baseDir;
        this.fileName = fileName;
        this.kind = kind;
    }

    public final String getTitle() {
        return title;
    }

    public final String getFileName() {
        return fileName;
    }
    
    public final String getBaseDir() {
    	return baseDir;
    }

    /**
     * Hook called from XmlContentHandler.endDocument; the default does nothing.
     */
    void onDocumentEnd() {
    }

    public final boolean isLoaded() {
        return analyzed;
    }

    public void cancel() {
        analyzed = false;
        cancelled = true;
    }

    public void load() throws BookException, IOException {
        if (!analyzed) {
            cancelled = false;
            String docpath = baseDir + fileName;
            FileInputStream stream = new FileInputStream(docpath);
            BufferedInputStream buff = new BufferedInputStream(stream);

            // Default used when the first line is not a matching XML declaration.
            String enc = "UTF-8"; 
            
            // Read the encoding from the XML declaration through a separate stream.
            try {
	        	FileInputStream probeStream = new FileInputStream(docpath);
	        	BufferedInputStream probe = new BufferedInputStream(probeStream);
            
            if (probe.markSupported()) {
            	// mark with a limit of 200 lets reset return to the start as long as readLine
            	// stays within 200 bytes.
            	probe.mark(200);
            	DataInputStream dis = new DataInputStream(probe);
            	
            	String line = dis.readLine();
            	
            	// E.g. <?xml version="1.0" encoding="Windows-1252"?> matches; splitting at
            	// encoding=" leaves Windows-1252"?>, which is trimmed and lowercased to
            	// windows-1252. Declarations in another form, such as single-quoted ones, keep
            	// UTF-8.
            	if (line != null && line.matches("<\\?xml version=\"1\\.0\" encoding=\"(.*)\"?>")) {
            		Pattern split = Pattern.compile(".*encoding=\"");
            		String[] parts = split.split(line);
            		enc = parts[1].replace("\"?>", "").toLowerCase();
            					            	
            	}
            	probe.reset();
            }  
            
            probeStream.close();
            probe.close();
            
            } catch (IOException e) {
            	// A read error while probing leaves the choice of encoding to the parser.
            	enc = null;
            }
            
            try {

                // Inside parse, parse errors become ValidationException or are dropped, so a
                // SAXException here comes from setting up the SAX reader.
                createHandler().parse(buff, enc);
            } catch (SAXException e) {
            	
            		// Retry once on a fresh stream, reading windows-1252 as iso-8859-1.
            		try {
            			
            			// The retry reads windows-1252 as iso-8859-1.
            			if (enc.equalsIgnoreCase("windows-1252")) {
            				enc = "iso-8859-1";
            			}

                	    // The first attempt consumed the stream, so the file is reopened for the
                	    // retry.
                	    stream.close();
						buff.close();
						stream = new FileInputStream(docpath);
                		buff = new BufferedInputStream(stream);
    		            createHandler().parse(buff, enc);
    		            // A successful retry marks the task loaded and returns; the finally block
    		            // then closes the reopened stream.
    		            analyzed = true;
    		            return;
    		        } catch (SAXException ex) {
    		            // Messages report the first error, e.
    		            throw new IOException("Problem with file: " + docpath
    		                    + "\n" + e.getLocalizedMessage());
    		        } catch (ParserConfigurationException ex) {
    		            throw new IOException(
    		                    "Problem with the XML Parser on the Android platform.\n" + e.getLocalizedMessage());
    		        } catch (ValidationException ex) {
    		            throw new BookException(ex.getMessage());
    		        }
            	
            } catch (ParserConfigurationException e) {
                throw new IOException(
                        "Problem with the XML Parser on the Android platform.\n" + e.getLocalizedMessage());
            } catch (ValidationException e) {
                throw new BookException(e.getMessage());
            } finally {
                // Closes the current buffered stream on every exit path.
                buff.close();
            }
            analyzed = true;
        }
    }

    @Override
    public void run() {
        // Errors are only printed, so a failed load leaves isLoaded false and the caller sees no
        // exception.
        try {
			load();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (BookException e) {
			e.printStackTrace();
		}
    }
}
