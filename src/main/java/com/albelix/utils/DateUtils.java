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

    public static String getISO8601StringFromDate(Date date) {
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", java.util.Locale.ENGLISH);
        format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /** The start of the local day that is days from today, as a UTC time yyyy-MM-dd'T'HH:mm:ss'Z'. */
    public static String getStartTimeDayString(int days) {
        return utcString(getStartOfDayInLocal(new Date(), days, null));
    }

    /** The end of the local day that is days from today, as a UTC time yyyy-MM-dd'T'HH:mm:ss'Z'. */
    public static String getEndTimeDayString(int days) {
        return utcString(getEndOfDayInLocal(new Date(), days, null));
    }

    private static String utcString(Date date) {
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", java.util.Locale.ENGLISH);
        format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    public static String getLocalTimeString(Date date) {
        return DateFormat.getTimeInstance(DateFormat.SHORT).format(date);
    }

    /** A server time like 2024-05-01T10:00:00.000Z, or null when it does not read as one. */
    public static Date getDateFromISO8601_SSS_String(String value) {
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX", java.util.Locale.ENGLISH);
        try {
            return format.parse(value);
        } catch (java.text.ParseException | NullPointerException e) {
            return null;
        }
    }

    /** An ISO 8601 time with an offset (2024-05-01T10:00:00Z, ...+01:00, optional milliseconds), or null. */
    public static Date getDateExtractFromISO8601String(String value) {
        try {
            return Date.from(java.time.OffsetDateTime.parse(value).toInstant());
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String getLocalDateString(Date date, boolean withTime) {
        return (withTime ? DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT) : DateFormat.getDateInstance(DateFormat.MEDIUM)).format(date);
    }

    /** The start of the day that is days after date's day, in timeZone (null: the device's). */
    public static Date getStartOfDayInLocal(Date date, int days, java.util.TimeZone timeZone) {
        java.util.Calendar calendar = java.util.Calendar.getInstance(timeZone != null ? timeZone : java.util.TimeZone.getDefault());
        calendar.setTime(date);
        calendar.add(java.util.Calendar.DAY_OF_YEAR, days);
        calendar.set(java.util.Calendar.HOUR_OF_DAY, 0);
        calendar.set(java.util.Calendar.MINUTE, 0);
        calendar.set(java.util.Calendar.SECOND, 0);
        calendar.set(java.util.Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static Date getEndOfDayInLocal(Date date, int days, java.util.TimeZone timeZone) {
        return new Date(getStartOfDayInLocal(date, days + 1, timeZone).getTime() - 1);
    }
}
