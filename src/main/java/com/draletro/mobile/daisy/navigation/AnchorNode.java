/*
 * A navigation leaf that also carries text, which getText reports as an empty string rather than
 * null when it was never set.
 */
package com.draletro.mobile.daisy.navigation;

import com.draletro.mobile.daisy.c.a.smil.AbstractMediaItem;

public final class AnchorNode extends NavLeaf {

	private String text;

	public AnchorNode(String type, AbstractMediaItem item, String ref) {
		super(type, item, ref);
	}

	public final String getText() {
		return this.text == null ? "" : this.text;
	}

	public final void setText(String text) {
		this.text = text;
	}
}
