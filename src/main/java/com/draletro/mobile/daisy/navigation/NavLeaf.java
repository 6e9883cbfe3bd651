/*
 * A terminal navigation element that points at a target split into a source path and a fragment.
 * Collecting in either direction returns a one-element list containing the leaf itself. It matches
 * only its own type, and it adds nothing to the position stack.
 */
package com.draletro.mobile.daisy.navigation;

import com.draletro.mobile.daisy.book.reader.PagePosition;
import com.draletro.mobile.daisy.c.a.smil.AbstractMediaItem;

import java.util.ArrayList;
import java.util.List;

public abstract class NavLeaf extends NavElement {

	protected final String src;
	protected final String fragment;
	protected float duration = -1.0f;
	protected String altText = null;

	public NavLeaf(String type, AbstractMediaItem item, String ref) {
		super(type);
		// ref must be non-null and hold at most one '#', because parse returns null otherwise and
		// the lines below dereference the result.
		IdRef idRef = IdRef.parse(ref);
		// When the item has SMIL info, the path is passed through its intern call; otherwise it is
		// kept as parsed.
		if (item != null && item.getSmilInfo() != null)
			this.src = item.getSmilInfo().intern(idRef.getPath());
		else
			this.src = idRef.getPath();
		this.fragment = idRef.getFragment();
	}

	public final List collectForward(PagePosition stack) {
		return selfList();
	}

	public final List collectBackward(PagePosition stack) {
		return selfList();
	}

	public final boolean matchState(PagePosition stack, String type) {
		boolean match = false;
		if (this.type != null && type.equals(this.type))
			match = true;
		return match;
	}

	/**
	 * Leaves have no children, so there is no index to push.
	 */
	public final void enterState(PagePosition stack) {
	}

	private List selfList() {
		List list = new ArrayList(1);
		list.add(this);
		return list;
	}

	/**
	 * A null fragment comes back as an empty string.
	 */
	public final IdRef getTarget() {
		String tmpFragment;
		if (this.fragment != null)
			tmpFragment = new String(this.fragment);
		else
			tmpFragment = "";
		return new IdRef(this.src, tmpFragment);
	}

	public final float getDuration() {
		return this.duration;
	}

	public final void setDuration(float duration) {
		this.duration = duration;
	}
}
