/*
 * A container that walks its children in order and resumes from the index on top of a PagePosition
 * stack. It returns the first non-null collection any child produces.
 */
package com.draletro.mobile.daisy.navigation;

import com.draletro.mobile.daisy.book.reader.PagePosition;

import java.util.List;

public final class NavSequence extends NavContainer {
	/**
	 * Kept as raw text; the getters return an empty string for null.
	 */
	protected String duration;
	protected String end;
	protected String fill;

	public NavSequence(String type, String customTest) {
		super(type, customTest);
	}

	/**
	 * Pops this level's index, or starts at 0 on an empty stack, and leaves deeper entries for the
	 * child. On success the index is pushed back after the child's own pushes, so the outermost
	 * index stays on top. For example, a stack top of 2 with 3 children tries only child 2.
	 */
	public final List collectForward(PagePosition stack) {
		Integer nodeIndex = (stack.empty() ? new Integer(0) : (Integer) stack
				.pop());
		while (this.children.size() > nodeIndex.intValue()) {
			NavElement child = (NavElement) this.children.get(nodeIndex
					.intValue());

			List result = child.collectForward(stack);
			if (result != null) {
				stack.push(nodeIndex);
				return result;
			}
			nodeIndex = new Integer(nodeIndex.intValue() + 1);
		}

		// Clears the stack once all children are exhausted, so that an enclosing sequence moving
		// on to its next child starts that child from the beginning.
		while (!stack.empty())
			stack.pop();

		return null;
	}

	public final List collectBackward(PagePosition stack) {
		// On an empty stack this starts at the last child. An empty sequence yields -1, skips the
		// loop and returns null.
		Integer nodeIndex = (stack.empty() ? new Integer(
				this.children.size() - 1) : (Integer) stack.pop());

		while (nodeIndex.intValue() >= 0) {
			NavElement child = (NavElement) this.children.get(nodeIndex
					.intValue());

			List result = child.collectBackward(stack);
			if (result != null) {
				stack.push(nodeIndex);
				return result;
			}
			nodeIndex = new Integer(nodeIndex.intValue() - 1);
		}

		while (!stack.empty())
			stack.pop();

		return null;
	}

	public final String getDuration() {
		return this.duration == null ? "" : this.duration;
	}

	public final void setDuration(String duration) {
		this.duration = duration;
	}

	public final String getEnd() {
		return this.end == null ? "" : this.end;
	}

	public final void setEnd(String end) {
		this.end = end;
	}

	public final String getFill() {
		return this.fill == null ? "" : this.fill;
	}

	public final void setFill(String fill) {
		this.fill = fill;
	}
}
