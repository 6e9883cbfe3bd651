/*
 * A label for a navigation item: display text, a reference, and audio and clip references, all
 * kept as unparsed strings.
 */
package com.draletro.mobile.daisy.navigation;

public final class TextLabel {
	
	private String text;		// text string
	private String ref;
	private String audioSrc;
	private String audioClip;
	private String clipSrc;
	private String clipBegin;
	private String clipEnd;
	private String clipName;
	
	public TextLabel(String labelText, String ref)
	{
		this.text = labelText;
		this.ref = ref;
	}
	
	public final String getText() {
		return text;
	}
	
	public final void setText(String text) {
		this.text = text;
	}

	public final void setAudioRefs(String audioSrc, String audioClip)
	{
		this.audioSrc = audioSrc;
		this.audioClip = audioClip;
	}
	
	/**
	 * The begin and end values are stored as given, without being parsed into times.
	 */
	public final void setClipRange(String clipSrc, String begin, String end, String clipName)
	{
		this.clipSrc = clipSrc;
		this.clipBegin = begin;
		this.clipEnd = end;
		this.clipName = clipName;
	}
	
	/**
	 * Returns the label text, or an empty string when the text is null, so printing a label never
	 * shows null.
	 */
	public final String toString()
	{
		String result;
		
		if (this.text != null)
			result = this.text;
		else
			result = "";
		
		return result;
	}
}
