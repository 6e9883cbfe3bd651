/*
 * SmilParser variant for encrypted SMIL files: parse wraps the stream in an
 * EncryptedXmlInputStream with the stored Decryptor before the inherited SAX parsing runs, so all
 * element handling stays in SmilParser.
 */
package com.draletro.mobile.daisy.c.a.smil;

import com.draletro.mobile.daisy.exception.ValidationException;
import com.draletro.mobile.daisy.security.encryption.Decryptor;
import com.draletro.mobile.daisy.security.encryption.EncryptedXmlInputStream;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class StreamSmilParser extends SmilParser {

	private Decryptor decryptor;
	
	public StreamSmilParser(String baseDir, NavigatorBase loader, Decryptor decryptor) {
		super(baseDir, loader);
		// Assigned after the super constructor, which only sets up the tree; the decryptor is
		// first needed when parse runs.
		this.decryptor = decryptor;
	}
	
	@Override
	final void parse(InputStream stream, String enc) throws ValidationException, IOException, ParserConfigurationException, SAXException {
		super.parse(new EncryptedXmlInputStream(stream, decryptor), enc);
	}
}
