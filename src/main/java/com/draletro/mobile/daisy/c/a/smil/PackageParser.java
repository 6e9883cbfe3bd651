/*
 * Reads an OPF package document with SAX and fills the OpfPackage loader. A ParseState field only
 * moves forward: INIT until metadata opens, METADATA until manifest, MANIFEST until spine, then
 * SPINE. Metadata values are captured at end tags from the element text, manifest items become
 * XmlDocumentTask items chosen by file kind, and spine itemrefs are appended in document order.
 */
package com.draletro.mobile.daisy.c.a.smil;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import com.draletro.mobile.daisy.c.a.database.BookSource;
import com.draletro.mobile.daisy.book.reader.types.FileKind;
import com.draletro.mobile.daisy.book.reader.types.MediaType;
import com.draletro.mobile.daisy.book.reader.types.Structure;

class PackageParser extends XmlContentHandler {
	/**
	 * Current section; it decides which tags startElement acts on.
	 */
	private ParseState state;
	/**
	 * Set when an Identifier's id equals uniqueIdentifier and consumed at that element's end tag,
	 * so only the identifier named by the package element is stored as the book identifier.
	 */
	private boolean uniqueIdMatched = false;

	private String uniqueIdentifier;

	public PackageParser(String path, OpfPackage loader){
		super(path, loader);
		this.state = ParseState.INIT;
	}
	
	protected OpfPackage getPublication(){
		return (OpfPackage) this.loader;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attrs) throws SAXException {
		String tag;

		super.startElement(uri, localName, qName, attrs);
		// Uses the local name when one is supplied, else the qualified name, which is why both
		// "dc:Title" and "Title" forms are checked below.
		if (localName.length() != 0) {
			tag = localName;
		} else {
			tag = qName;
		}

		switch (this.state) {
		case INIT:
			// unique-identifier names the Identifier element that holds the book id; it is matched
			// later, in METADATA.
			if (tag.equalsIgnoreCase("package"))
				this.uniqueIdentifier = attrs.getValue("unique-identifier");
      if (tag.equalsIgnoreCase("metadata"))
        this.state = ParseState.METADATA;     
      break;
 
		case METADATA:
			// Title text is only complete at the end tag, so the start tag is left alone here.
			if(tag.equalsIgnoreCase("dc:Title") || tag.equalsIgnoreCase("Title")){
				break;
			}

			if(tag.equalsIgnoreCase("dc:Identifier") || tag.equalsIgnoreCase("Identifier")){
				String metadataSchemeId = attrs.getValue("id");

				if(metadataSchemeId != null){
					// With no package element seen, uniqueIdentifier is null and equalsIgnoreCase
					// returns false, so nothing matches.
					if(metadataSchemeId.equalsIgnoreCase(this.uniqueIdentifier)){
						this.uniqueIdMatched = true;
					}
				}
				
				break;
			}

			if(tag.equalsIgnoreCase("manifest"))
				this.state = ParseState.MANIFEST;
			else if(tag.equalsIgnoreCase("meta")){
				String name = attrs.getValue("name");
				String content = attrs.getValue("content");

				if(name.equalsIgnoreCase("dtb:multimediaType") || name.equalsIgnoreCase("multimediaType")){
					this.getPublication().setStructure(Structure.parse(content));
          break;
          
        }
				if(name.equalsIgnoreCase("dtb:multimediaContent") || name.equalsIgnoreCase("multimediaContent")){
					this.getPublication().setMediaType(MediaType.parse(content));
          break;
          
        }
				
        if(name.equalsIgnoreCase("dtb:totalTime") || name.equalsIgnoreCase("totalTime")){
          this.getPublication().setTotalTime(content);
          break;
          
        }
				
        // A sourceDate meta always overwrites the date, while dc:Date in endElement only fills an
        // empty one, so sourceDate wins in either order.
        if(name.equalsIgnoreCase("dtb:sourceDate") || name.equalsIgnoreCase("sourceDate")){
          this.getPublication().setDate(content);
          break;
          
        }
			}
			break;

		case MANIFEST:
			if (tag.equalsIgnoreCase("item")) {
				String id = attrs.getValue("id");
				String href = attrs.getValue("href");
				String mediaTypeString = attrs.getValue("media-type");

        XmlDocumentTask item = null;
        
        // The media type gives a first kind, and plain XML is refined by the href's extension, for
        // example "content/ch1.smil" passes ".smil" to fromExtension.
        FileKind kind = FileKind.fromMediaType(mediaTypeString);      
        if (kind == FileKind.Text_XML && href.contains(".")) {
          String extension = href.substring(href.lastIndexOf('.'));
          kind = FileKind.fromExtension(extension.toLowerCase().trim());
        }
        
				// An id of ncx gives a navigation document whatever its media type.
				if( id.equalsIgnoreCase("ncx") || kind == FileKind.Navigation_Control_File_NCX){
        	item = new NavDocument(id, this.label, href);
				}else if(id.equalsIgnoreCase("opf") || kind == FileKind.Package_file){
				  // self-reference
				  break;
				}else if(kind == FileKind.SMIL_files || kind == FileKind.SMIL_files_NFB){
					// NLS books get a NavigatorBase for SMIL files; other sources get a
					// SmilFileItem backed by the publication's SMIL database.
					if(this.getPublication().getBookSource() != BookSource.NLS) {
						item = new SmilFileItem(id, this.label, href, this.getPublication().getSmilDatabase());		
						
					}else{
						item = new NavigatorBase(id, this.label, href);
					}
				}else if(kind == FileKind.Textual_content_files_dtbook){
					// The dtbook file is registered with the SMIL database first, and the returned entry
					// id is handed to the task.
					long text_item_id = this.getPublication().getSmilDatabase().getTextFileUid(href);
					item = new DtbookContentTask(id, this.label, href, text_item_id, this.getPublication().getSmilDatabase());
				}

				this.getPublication().addItem(item);				
				}else if(tag.equalsIgnoreCase("spine")){
					this.state = ParseState.SPINE;
				}
				break;

		case SPINE:
			// Spine order is the order of addSpineEntry calls.
			if (tag.equalsIgnoreCase("itemref")){
				String idref = attrs.getValue("idref");
				this.getPublication().addSpineEntry(idref);
			}		
			break;
				
		default:
			break;
		}
	}
   
 
	@Override
	public void endElement(String uri, String localName, String qName){
		// Values below are read from text, the element content kept by XmlContentHandler.
		super.endElement(uri, localName, qName);
		String tag;

		if (localName.length() != 0) {
			tag = localName;
		} else {
			tag = qName;
		}		
		
		// Only METADATA end tags are handled, so once the manifest opens these tags change
		// nothing.
		switch (this.state) {
		case METADATA:
			if(tag.equalsIgnoreCase("dc:Title") || tag.equalsIgnoreCase("Title")){
				this.getPublication().setBookTitle(this.text.toString());
			}
			else if(tag.equalsIgnoreCase("dc:Date") || tag.equalsIgnoreCase("Date")){
				if (this.getPublication().getDate() == null || this.getPublication().getDate().equals("")) {
					this.getPublication().setDate(this.text.toString());
        }
			}
			else if(tag.equalsIgnoreCase("dc:Identifier") || tag.equalsIgnoreCase("Identifier")){
				// Cleared so that a later Identifier whose id does not match is not stored.
				if(this.uniqueIdMatched){
					this.uniqueIdMatched = false;
					this.getPublication().setIdentifier(this.text.toString());
				}
			}
			else if(tag.equalsIgnoreCase("dc:Creator") || tag.equalsIgnoreCase("Creator")){
				this.getPublication().setPublisher(this.text.toString());
			}
			else if(tag.equalsIgnoreCase("dc:Publisher") || tag.equalsIgnoreCase("Publisher")){
				this.getPublication().setCreator(this.text.toString());
			}
			else if(tag.equalsIgnoreCase("dc:Language") || tag.equalsIgnoreCase("Language")){
				this.getPublication().setLanguage(this.text.toString());
			}
			break;

		default:
			break;
		}
	}
}
