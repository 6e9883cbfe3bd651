/*
 * A navigation item bound to a SMIL element, with an integer order parsed from text.
 */
package com.draletro.mobile.daisy.navigation;

import com.draletro.mobile.daisy.book.reader.types.SmilElement;

public final class ClipPoint extends NavItem {

	private SmilElement element;
	private int order;

	public ClipPoint(SmilElement element, String id, String order, String offset, String href) {
		super(id, offset, href);
		this.element = element;
		// An order that is null, empty or not an integer is stored as -1 by parseIntOrDefault.
		this.order = parseIntOrDefault(order);
	}

}
