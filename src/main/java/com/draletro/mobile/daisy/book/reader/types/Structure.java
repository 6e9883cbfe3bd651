package com.draletro.mobile.daisy.book.reader.types;

/**
 * Value of the dtb:multimediaType meta of a package.
 */
public enum Structure {
	Unknown,
	audioOnly,
	audioNCX,
	audioPartText,
	audioFullText,
	textPartAudio,
	textNCX;

	public static Structure parse(String content) {
		for (Structure structure : values()) {
			if (structure.name().equalsIgnoreCase(content)) return structure;
		}
		return Unknown;
	}
}
