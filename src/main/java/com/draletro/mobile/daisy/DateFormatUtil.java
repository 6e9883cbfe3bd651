/*
 * Tests whether a date string is null or empty, and renders dates given as year/month/day or as
 * epoch milliseconds as text with weekday, month, day of month and year. Both formatting entry
 * points load a Calendar in the default time zone and hand it to one private formatter. That
 * formatter maps the weekday and month fields through fixed switch tables and joins them with
 * String.format.
 */
package com.draletro.mobile.daisy;

import java.util.Calendar;

/**
 * Checks date strings and formats
 * calendar dates.
 */
public final class DateFormatUtil
{
    /**
     * True for null or the empty string; a string of spaces counts as non-empty.
     */
    public static boolean isEmpty(final String date)
    {
        return date==null ? true : (date.equals("") ? true : false);
    }

    public static String formatDate(final int year,final int month,final int day)
    {
        final Calendar cal = Calendar.getInstance();
        // The month argument is 1-based but Calendar's is 0-based, so month 1 becomes 0 and prints
        // "Jan". The default lenient calendar rolls out-of-range values over, so month 1, day 32
        // lands on the first of the second month. Time-of-day fields keep the current time, which
        // the output ignores.
        cal.set(year,month-1,day);

        return formatCalendar(cal);
    }

    public static String formatMillis(final long millis)
    {
        final Calendar cal = Calendar.getInstance();
        // Epoch milliseconds are read in the default time zone, so one instant can print as
        // different days in different zones.
        cal.setTimeInMillis(millis);

        return formatCalendar(cal);
    }

    private static String formatCalendar(final Calendar cal)
    {
        String dayOfWeek;

        switch (cal.get(Calendar.DAY_OF_WEEK))
        {
           case Calendar.SUNDAY:
           dayOfWeek = "Sun";
           break;
           case Calendar.MONDAY:
           dayOfWeek = "Mon";
           break;
           case Calendar.TUESDAY:
            dayOfWeek = "Tues";
           break;
           case Calendar.WEDNESDAY:
           dayOfWeek = "Wed";
           break;
           case Calendar.THURSDAY:
            dayOfWeek = "Thu";
           break;
           case Calendar.FRIDAY:
           dayOfWeek = "Fri";
           break;
           case Calendar.SATURDAY:
           dayOfWeek = "Sat";
           break;
           default:
           // Only reached for a value outside SUNDAY..SATURDAY; the output then begins with ", ".
           dayOfWeek = "";
           break;
       }

       String month;

       // MONTH is 0-based: 0x00 is January and 0x0b is December.
       switch (cal.get(Calendar.MONTH))
       {
           case 0x00:
           month= "Jan";
           break;
           case 0x01:
           month= "Feb";
           break;
           case 0x02:
           month= "March";
           break;
           case 0x03:
           month= "April";
           break;
           case 0x04:
           month= "May";
           break;
           case 0x05:
           month= "June";
           break;
           case 0x06:
           month= "July";
           break;
           case 0x07:
           month= "Aug";
           break;
           case 0x08:
           month= "Sep";
           break;
           case 0x09:
           month= "Oct";
           break;
           case 0x0a:
           month= "Nov";
           break;
           case 0x0b:
           month= "Dec";
           break;
           default:
           month= "";
           break;
       }

       // The result is weekday, comma, month, day of month, comma, year, using the English names
       // above whatever the locale.
       return String.format("%s, %s %d, %d",dayOfWeek,month,cal.get(Calendar.DAY_OF_MONTH),
           cal.get(Calendar.YEAR));
    }
}
