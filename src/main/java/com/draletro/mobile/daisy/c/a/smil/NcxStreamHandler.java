package com.draletro.mobile.daisy.c.a.smil;

import com.draletro.mobile.daisy.exception.ValidationException;
import com.draletro.mobile.daisy.security.encryption.Decryptor;
import com.draletro.mobile.daisy.security.encryption.EncryptedXmlInputStream;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Creates a NavDocument parser that operates on an encrypted stream.
 */
public final class NcxStreamHandler extends NcxHandler
{
        private Decryptor source;

	/**
         * Creates a ContentHandler that parses NCX files
         */
        public NcxStreamHandler( String baseDirectory, NavDocument loader, Decryptor source )
	{
        	super( baseDirectory, loader );
                // Kept for parse, which wraps every input stream with it.
                this.source = source;
        }

        /**
         * Wraps the stream in an EncryptedXmlInputStream before parsing it.
         */
        @Override
        final void parse(InputStream is, String encoding)
	throws ValidationException, IOException, ParserConfigurationException, SAXException
        {
         // The NCX is always read through EncryptedXmlInputStream. The encoding is passed on
         // unchanged.
         super.parse(new EncryptedXmlInputStream(is, source), encoding);
        }
}
