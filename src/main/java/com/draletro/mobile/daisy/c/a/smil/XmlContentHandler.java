/*
 * Base SAX handler for the task parsers. It keeps a reference to its XmlDocumentTask, can gather
 * the character data of the current element, and forwards end of document to the task. parse
 * builds a reader that resolves entities through OfflineEntityResolver and sets the encoding only
 * when one is given. A parse error becomes ValidationException only when a subclass has set
 * hasFailed; otherwise the SAXException is dropped and parse returns normally.
 */
package com.draletro.mobile.daisy.c.a.smil;

import com.draletro.mobile.daisy.book.OfflineEntityResolver;
import com.draletro.mobile.daisy.exception.ValidationException;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public abstract class XmlContentHandler extends DefaultHandler {

    /**
     * Set by subclasses, e.g. DtbookParser after a failed database write, to make parse report
     * errors.
     */
    protected boolean hasFailed = false;
    /**
     * Cleared at every startElement, so when collecting it holds text read since the last opening
     * tag.
     */
    protected StringBuilder text = new StringBuilder();
    protected boolean collecting = true;
    protected String label;
    /**
     * Task driving this handler; subclasses cast it to their own task type.
     */
    protected XmlDocumentTask loader;

    public XmlContentHandler(String label, XmlDocumentTask loader) {
        this.label = label;
        this.loader = loader;
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        super.characters(ch, start, length);
        if (collecting) {
            text.append(ch, start, length);
        }
    }

    @Override
    public void endDocument() throws SAXException {
        // Tells the task that the document has ended; subclasses call this before their own work.
        loader.onDocumentEnd();
    }

    @Override
    public void startElement(String uri, String local, String raw,
            Attributes attributes) throws SAXException {
        super.startElement(uri, local, raw, attributes);
        text.setLength(0);
    }

    @Override
    public void endElement(String uri, String local, String raw) {
    }
    
    void parse(InputStream stream, String enc) throws ValidationException, IOException, ParserConfigurationException, SAXException {
    	SAXParserFactory spf = SAXParserFactory.newInstance();
        SAXParser p = spf.newSAXParser();
    	XMLReader parser = p.getXMLReader();
        parser.setEntityResolver(new OfflineEntityResolver());
        parser.setContentHandler(this);
        
        InputSource source = new InputSource(stream);
        // A null encoding leaves detection to the parser.
        if (enc != null) {
        	source.setEncoding(enc);
        }
        try {
        	parser.parse(source);
        } catch(SAXException e) {
        	// Parse errors are only reported once the handler has flagged a failure.
        	if (hasFailed) {
        		throw new ValidationException(e.getMessage());
        	}
        }
    }
}
