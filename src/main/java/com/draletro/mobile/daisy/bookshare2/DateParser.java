/*
 * Turns a digit string into a Date. Four digits are a year, six are MMYYYY and eight are MMDDYYYY,
 * and a missing month or day is set to 1. Any failure, including null input or a wrong length,
 * surfaces as one IllegalArgumentException.
 */
package com.draletro.mobile.daisy.bookshare2;

import java.util.Calendar;
import java.util.Date;

public final class DateParser {
	static Date parseDate(String s) {
		try {
			int currentMonth = 1;
			int currentDay = 1;
			int currentYear = 1;
			if (s.length() == 4) {
				currentYear = Integer.parseInt(s.substring(0, 4));
			} else if (s.length() == 6) {
				currentMonth = Integer.parseInt(s.substring(0, 2));
				currentYear = Integer.parseInt(s.substring(2, 6));
			} else if (s.length() == 8) {
				currentMonth = Integer.parseInt(s.substring(0, 2));
				currentDay = Integer.parseInt(s.substring(2, 4));
				currentYear = Integer.parseInt(s.substring(4, 8));
			} else {
				throw new IllegalArgumentException(
						"The date string did not have the correct number of digits.");
			}
			// The default calendar is lenient, so "132010" rolls over to January 2011.
			Calendar calendar = Calendar.getInstance();
			calendar.set(currentYear, currentMonth - 1, currentDay);
			return calendar.getTime();
		} catch (Exception e) {
			throw new IllegalArgumentException(
					"Date was not in the correct format.");
		}
	}
}
