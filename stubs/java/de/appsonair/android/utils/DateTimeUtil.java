/*
 * Stand-in for the DateTimeUtil helper of the de.appsonair utils library (not served by a
 * registry): formats a date in a given time zone.
 */
package de.appsonair.android.utils;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateTimeUtil {

    public static String getTimeZoneAdjustedDateString(DateFormat format, TimeZone timeZone, Date date) {
        DateFormat copy = (DateFormat) format.clone();
        if (timeZone != null) copy.setTimeZone(timeZone);
        return copy.format(date);
    }
}
