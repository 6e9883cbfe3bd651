/*
 * A navigation leaf that carries a begin and an end time as longs, taken either from clock values
 * or from numbers passed in directly.
 */
package com.draletro.mobile.daisy.navigation;

import com.draletro.mobile.daisy.book.reader.ClockValue;
import com.draletro.mobile.daisy.c.a.smil.AbstractMediaItem;

public final class TimeRange extends NavLeaf {

	private long begin;
	private long end;

	/**
	 * begin and end must be non-null; their getValue results are stored as the range.
	 */
	public TimeRange(String type, AbstractMediaItem item, String ref, ClockValue begin, ClockValue end) {
		super(type, item, ref);
		setRange(begin.getValue(), end.getValue());
	}

	/**
	 * Passes no media item, so the source path is kept exactly as parsed from ref.
	 */
	public TimeRange(String type, String ref, long begin, long end) {
		super(type, null, ref);
		setRange(begin, end);
	}

	private void setRange(long begin, long end) {
		this.begin = begin;
		this.end = end;
	}

	public final long getBegin() {
		return this.begin;
	}

	public final long getEnd() {
		return this.end;
	}
}
