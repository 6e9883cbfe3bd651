package com.draletro.mobile.daisy.book.reader.types;

/**
 * Kind of a file named in a package manifest, from its media type or, for generic XML, its
 * extension.
 */
public enum FileKind {
	Package_file(null, ".opf"),
	Navigation_Control_File_NCX("application/x-dtbncx+xml", ".ncx"),
	SMIL_files("application/smil", ".smil"),
	SMIL_files_NFB(null, null),
	Textual_content_files_dtbook("application/x-dtbook+xml", null),
	Text_XML("text/xml", ".xml"),
	Protected_Nav_Control_File_PNCX(null, null),
	Protected_Smil(null, null),
	Other(null, null);

	private final String mediaType;
	private final String extension;

	private FileKind(String mediaType, String extension) {
		this.mediaType = mediaType;
		this.extension = extension;
	}

	public static FileKind fromMediaType(String mediaType) {
		for (FileKind kind : values()) {
			if (kind.mediaType != null && kind.mediaType.equalsIgnoreCase(mediaType)) return kind;
		}
		return Other;
	}

	/**
	 * The extension keeps its dot, for example ".smil".
	 */
	public static FileKind fromExtension(String extension) {
		for (FileKind kind : values()) {
			if (kind.extension != null && kind.extension.equalsIgnoreCase(extension)) return kind;
		}
		return Other;
	}
}
