/*
 * Base for navigation elements that own an ordered list of children, and each child gets its
 * parent set when it is added. Positions live on a PagePosition stack of child indices. matchState
 * records the path down to the first element of a wanted type, and enterState records the path to
 * the deepest last child. In both, deeper indices are pushed first, so this container's index ends
 * up on top for the collect methods to pop.
 */
package com.draletro.mobile.daisy.navigation;

import com.draletro.mobile.daisy.book.reader.PagePosition;

import java.util.ArrayList;
import java.util.List;

public abstract class NavContainer extends NavElement {
	protected EncodedPair link;
	protected List children = null;
	protected String note = null;
	protected final String customTest;
	protected String description = null;

	public NavContainer(String type, String customTest) {
		super(type);
		this.customTest = customTest;
		this.children = new ArrayList(2);
	}

	public final void addChild(NavElement child) {
		child.setParent(this);
		this.children.add(child);
	}

	/**
	 * Returns true without pushing anything if this container has the wanted type, but only when
	 * it has children; a childless container never matches. Otherwise, the first child that
	 * matches has its index pushed after the child's own pushes. The type argument must be
	 * non-null.
	 */
	public final boolean matchState(PagePosition stack, String type) {
		boolean match = false;

		if (hasChildren()) {
			for (int index = 0; index < this.children.size(); ++index) {
				NavElement child = (NavElement) this.children.get(index);
				if (this.type != null && type.equals(this.type)) {
					match = true;
					break;
				}
				if (child.matchState(stack, type)) {
					stack.push(index);
					match = true;
					break;
				}
			}
		}
		return match;
	}

	/**
	 * Takes the last child at every level. The child's indices are pushed before this one, so a
	 * later collectBackward pops this level's index first.
	 */
	public final void enterState(PagePosition stack) {
		if (hasChildren()) {
			int index = this.children.size() - 1;
			NavElement child = (NavElement) this.children.get(index);
			child.enterState(stack);
			stack.push(new Integer(index));
		}
	}

	/**
	 * @return true if element has children
	 */
	private boolean hasChildren() {
		return this.children != null && this.children.size() > 0;
	}

	public final EncodedPair getLink() {
		return this.link;
	}

	public final void setLink(EncodedPair link) {
		this.link = link;
	}

	public final String getCustomTest() {
		return this.customTest == null ? "" : this.customTest;
	}

	public final String getDescription() {
		return this.description == null ? "" : this.description;
	}

	public final void setDescription(String description) {
		this.description = description;
	}
}
