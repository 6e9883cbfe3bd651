/*
 * A navigation leaf with an optional text; unlike AnchorNode, getText returns null when the text
 * is unset.
 */
package com.draletro.mobile.daisy.navigation;

import com.draletro.mobile.daisy.c.a.smil.AbstractMediaItem;

public final class NavText extends NavLeaf {

	protected String text = null;

	public NavText(String type, AbstractMediaItem item, String ref) {
		super(type, item, ref);
	}

	public final String getText() {
		return this.text;
	}

	public final void setText(String text) {
		this.text = text;
	}
}
