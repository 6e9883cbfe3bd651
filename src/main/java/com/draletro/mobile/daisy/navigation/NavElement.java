/*
 * Abstract node of the navigation tree. Each element has an optional type and a parent container.
 * Subclasses implement matching, entering and forward or backward collection against a
 * PagePosition stack of child indices.
 */
package com.draletro.mobile.daisy.navigation;

import com.draletro.mobile.daisy.book.reader.PagePosition;
import com.draletro.mobile.daisy.exception.NoMatchException;

import java.util.List;

public abstract class NavElement {
	protected final String type;
	protected NavContainer parent;

	public NavElement(String type) {
		this.type = type;
	}

	public abstract boolean matchState(PagePosition stack, String type);

	public abstract void enterState(PagePosition stack);

	public abstract List collectForward(PagePosition stack);

	public abstract List collectBackward(PagePosition stack);

	public final void setParent(NavContainer parent) {
		this.parent = parent;
	}

	/**
	 * Throws NoMatchException for an element that was never added to a container.
	 */
	public final NavContainer getContainer() throws NoMatchException {
		if (this.parent == null) throw new NoMatchException();
		return this.parent;
	}

	public final String getType() {
		return this.type == null ? "" : this.type;
	}
}
