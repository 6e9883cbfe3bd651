/*
 * A container whose children are leaves and possibly a sequence. Collecting returns the leaf
 * children followed by whatever the first NavSequence collects in the chosen direction.
 */
package com.draletro.mobile.daisy.navigation;

import com.draletro.mobile.daisy.book.reader.PagePosition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class NavGroupHead extends NavContainer {
	public NavGroupHead(String type, String customTest) {
		super(type, customTest);
	}

	public final List collectBackward(PagePosition stack) {
		return collect(stack, false);
	}

	public final List collectForward(PagePosition stack) {
		return collect(stack, true);
	}

	/**
	 * nodeIndex counts the children up to and including the first sequence, so children leaf,
	 * leaf, sequence give 3. A value on the stack replaces that count. If entries remain after
	 * that pop, the position is inside the sequence, so the leaves are dropped.
	 */
	private List collect(PagePosition stack, boolean forward) {
		List result = null;
		Integer nodeIndex = new Integer(0);
		NavSequence sequence = null;

		Iterator itr = this.children.iterator();
		while (itr.hasNext()) {
			Object obj = itr.next();
			nodeIndex = new Integer(nodeIndex.intValue() + 1);
			if (obj instanceof NavSequence) {
				sequence = (NavSequence) obj;
				break;
			}
		}

		List elements = new ArrayList(this.children.size());
		itr = this.children.iterator();
		while (itr.hasNext()) {
			Object obj = itr.next();
			if ((obj instanceof NavLeaf))
				elements.add((NavLeaf) obj);
		}

		if (sequence != null) {
			if (!stack.empty())
				nodeIndex = (Integer) stack.pop();
			if (!stack.empty())
				elements.clear();

			List res;
			if (forward)
				res = sequence.collectForward(stack);
			else {
				res = sequence.collectBackward(stack);
			}
			// A null from the sequence means it is exhausted: the result stays null and nothing is
			// pushed back.
			if (res != null) {
				stack.push(nodeIndex);
				elements.addAll(res);
				result = elements;
			}
		} else {
			// Without a sequence, the leaves are returned and the stack is not touched.
			result = elements;
		}

		return result;
	}
}
