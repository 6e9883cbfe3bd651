package com.draletro.mobile.daisy.book.reader;

/**
 * A SMIL clock value in milliseconds. Accepts full and partial clock values ("0:01:02.5",
 * "01:02.5"), SMPTE values with frames at 30 per second ("00:01:02:15") and timecounts with an
 * optional metric ("2.5", "2.5s", "500ms", "1.5min", "1h"). A null value, an absent attribute,
 * reads as zero; any other unreadable value throws NumberFormatException.
 */
public final class ClockValue {
	private final long value;

	public ClockValue(double seconds) {
		this.value = Math.round(seconds * 1000);
	}

	public ClockValue(String text) {
		this.value = (text == null) ? 0 : Math.round(parseSeconds(text.trim()) * 1000);
	}

	private static double parseSeconds(String text) {
		if (text.contains(":")) {
			String[] parts = text.split(":");
			double seconds = 0;
			int fields = Math.min(parts.length, 3);
			for (int i = 0; i < fields; i++) {
				seconds = seconds * 60 + Double.parseDouble(parts[i]);
			}
			if (parts.length == 4) {
				seconds += Double.parseDouble(parts[3]) / 30;
			} else if (parts.length > 4) {
				throw new NumberFormatException(text);
			}
			return seconds;
		}
		if (text.endsWith("ms")) return Double.parseDouble(text.substring(0, text.length() - 2)) / 1000;
		if (text.endsWith("min")) return Double.parseDouble(text.substring(0, text.length() - 3)) * 60;
		if (text.endsWith("h")) return Double.parseDouble(text.substring(0, text.length() - 1)) * 3600;
		if (text.endsWith("s")) return Double.parseDouble(text.substring(0, text.length() - 1));
		return Double.parseDouble(text);
	}

	public final long getValue() {
		return value;
	}
}
