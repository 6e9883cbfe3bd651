/*
 * A tree node for navigation items. Its child list is created on the first addChild, and each
 * added child gets this node as its parent.
 */
package com.draletro.mobile.daisy.navigation;

import java.util.ArrayList;
import java.util.List;

public final class NavNode extends NavItem {

	private List children = null;
	private NavNode parent = null;

	public NavNode(String id, String offset, String href) {
		super(id, offset, href);
	}

	public final void addChild(NavNode child) {
		if (this.children == null) {
			this.children = new ArrayList<NavNode>();
		}
		child.parent = this;
		this.children.add(child);
	}

	public final List getChildren() {
		// With no children this returns a fresh empty list, so anything added to that list never
		// reaches this node.
		return this.children == null ? new ArrayList<NavNode>(1) : this.children;
	}

	public final NavNode getParent() {
		return this.parent;
	}
}
