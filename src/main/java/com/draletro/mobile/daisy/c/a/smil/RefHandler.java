package com.draletro.mobile.daisy.c.a.smil;

import com.draletro.mobile.daisy.navigation.IdRef;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * SAX ContentHandler specialised for 'ref' elements. Used to parse the master.smil files
 * found in DAISY 2.0.2 books.
 */
public final class RefHandler extends XmlContentHandler
{
 public RefHandler(String baseDirectory, SmilFileListTask loader)
 {
        super(baseDirectory, loader);
        }
        
        /**
         * Receive notification of the start of an XML element.
         *
         * @param namespaceURI The Namespace URI, or the empty string if the element has no Namespace
         *		URI or if Namespace processing is not being performed.
         * @param localName The local name (without prefix), or the empty string if Namespace processing
         *		is not being performed.
         * @param qName The qualified name (with prefix), or the empty string if qualified names are not available.
         * @param attributes The attributes attached to the element.  If there are no attributes, it
         *		shall be an empty Attributes object.
         * @see org.xml.sax.Attributes
         */
        @Override
        public final void startElement( final String namespaceURI,
                          final String localName,
                        final String qName,
        final Attributes attributes)
        throws SAXException
        {
                super.startElement( namespaceURI, localName, qName, attributes );
                // SAX gives an empty localName when namespace processing is off, so the qualified
                // name is used instead and "ref" matches either way.
                final String element = ( localName.length() == 0 ) ? qName : localName;

                if ( element.equalsIgnoreCase( "ref" ) ) {
                        // Only getPath() of the parsed src is recorded. The cast holds because the
                        // constructor only accepts a SmilFileListTask as loader.
                        final IdRef idRef = IdRef.parse( attributes.getValue( "src" ) );
                        ((SmilFileListTask) loader).addEntry( idRef.getPath() );
                }
        }
}
