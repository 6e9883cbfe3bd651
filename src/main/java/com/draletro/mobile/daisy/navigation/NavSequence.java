package com.draletro.mobile.daisy.navigation;

import com.draletro.mobile.daisy.book.reader.PagePosition;

import java.util.List;

public final class NavSequence extends NavContainer {
	protected String firstLabel;
	protected String secondLabel;
	protected String thirdLabel;

	public NavSequence(String type, String label) {
		super(type, label);
	}

	/**
	 * Resumes at the index popped from the stack, or at 0 when the stack is empty; the child's own
	 * positions stay beneath it. The index is pushed back on top when a child yields items.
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

		// Once exhausted, the stack is cleared so the parent starts its next child from a fresh
		// position.
		while (!stack.empty())
			stack.pop();

		return null;
	}

	public final List collectBackward(PagePosition stack) {
		// Backward collection starts from the last child when no position is stored.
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

	public final String getFirstLabel() {
		return this.firstLabel == null ? "" : this.firstLabel;
	}

	public final void setFirstLabel(String firstLabel) {
		this.firstLabel = firstLabel;
	}

	public final String getSecondLabel() {
		return this.secondLabel == null ? "" : this.secondLabel;
	}

	public final void setSecondLabel(String secondLabel) {
		this.secondLabel = secondLabel;
	}

	public final String getThirdLabel() {
		return this.thirdLabel == null ? "" : this.thirdLabel;
	}

	public final void setThirdLabel(String thirdLabel) {
		this.thirdLabel = thirdLabel;
	}
}
