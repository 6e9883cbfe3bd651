/*
 * Matches the meta's content by case-insensitive substring, so order and separators do not matter.
 */
package com.draletro.mobile.daisy.book.reader.types;

/**
 * Value of the dtb:multimediaContent meta of a package, for example "audio,text,image".
 */
public enum MediaType {
	Unknown,
	Audio,
	Text,
	AudioText,
	TextImage,
	AudioTextImage;

	public static MediaType parse(String content) {
		if (content == null) return Unknown;
		String value = content.toLowerCase();
		boolean audio = value.contains("audio");
		boolean text = value.contains("text");
		boolean image = value.contains("image");
		// Image counts only together with text: "audio,image" gives Audio, and "image" alone gives
		// Unknown.
		if (audio && text) return image ? AudioTextImage : AudioText;
		if (text) return image ? TextImage : Text;
		return audio ? Audio : Unknown;
	}
}
