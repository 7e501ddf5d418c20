package com.albelix.utils;

import java.text.DateFormat;
import java.util.Date;

/**
 * Dates as the member reads them, in the device's time zone and locale.
 */
public class DateUtils {

    public static String getLocalTimeDayString(Date date) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
    }

    public static String getLocalTimeString(Date date) {
        return DateFormat.getTimeInstance(DateFormat.SHORT).format(date);
    }
}
