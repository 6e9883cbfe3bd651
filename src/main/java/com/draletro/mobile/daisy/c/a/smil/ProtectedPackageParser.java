/*
 * Package parser for protected books. On the first element it fetches the text decryptor from the
 * LegacyPackage reader. Protected NCX and protected SMIL manifest entries become decrypting tasks,
 * and every other element goes to PackageParser.
 */
package com.draletro.mobile.daisy.c.a.smil;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import com.draletro.mobile.daisy.book.reader.types.FileKind;
import com.draletro.mobile.daisy.security.encryption.Decryptor;
import com.draletro.mobile.daisy.security.encryption.MissingEntryException;

public final class ProtectedPackageParser extends PackageParser {
  private Decryptor decryptor = null;

  @Override
  protected final OpfPackage getPublication(){
    // The cast holds because the constructor accepts only a LegacyPackage.
    return (LegacyPackage) this.loader;
  }

	public ProtectedPackageParser(String path, LegacyPackage loader){
		super(path, loader);
	}

	@Override
  public final void startElement(String uri, String localName, String qName,
			Attributes attrs) throws SAXException {

		String tag;
		if (localName.length() != 0) {
			tag = localName;
		} else {
			tag = qName;
		}
	
		boolean handledTag = false;		
		// Fetched once; a missing key becomes a SAXException, so parsing stops at the package's
		// first element.
		if(this.decryptor == null){
			try {
        this.decryptor = ((LegacyPackage) this.loader).getReader().getTextDecryptor();
      } catch (MissingEntryException e) {
				throw new SAXException("No Key Found while parsing the NCX");
			}
		}
				
		if(tag.equalsIgnoreCase("item")){
			String id = attrs.getValue("id");
			String href = attrs.getValue("href");
			String mediaTypeString = attrs.getValue("media-type");

        XmlDocumentTask item = null;
        
        FileKind kind = FileKind.fromMediaType(mediaTypeString);        
				// Only the media type decides the kind here, with no extension refinement as in
				// PackageParser.
				if(id.equalsIgnoreCase("pncx") || kind == FileKind.Protected_Nav_Control_File_PNCX){
					item = new SourcedNavDocument(id, this.label, href, this.decryptor);
					((LegacyPackage) this.loader).addItem(item);
					handledTag = true;
				}else if(kind == FileKind.Protected_Smil){
					item = new ExternalSmilNavigator(id, this.label, href, this.decryptor);
					((LegacyPackage) this.loader).addItem(item);
					handledTag = true;
				}
		}
		
		// Handled items bypass PackageParser entirely, so they are added in any ParseState and the
		// base startElement is not run for them.
		if(!handledTag){
			super.startElement(uri, localName, qName, attrs);			
		}
	}
}
