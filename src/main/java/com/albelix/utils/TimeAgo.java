/*
 * Turns a Date into a short label relative to now, taking the phrases from the app's string
 * resources through App.instance(). getTimeSectionAgo counts whole UTC calendar days and gives
 * today, yesterday or N days ago up to 7 days. getTimeAgo counts elapsed milliseconds and gives
 * labels from just now up to a week. Both fall back to DateUtils.getLocalTimeDayString for older
 * dates. getLocaledNumber formats the counts that getTimeAgo shows.
 */
package com.albelix.utils;

import com.albelix.config.Config;
import com.albelix.myfitapplib.App;
import com.albelix.tdcleisure.R;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class TimeAgo {
    private static final int SECOND_MILLIS = 1000;
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    /**
     * One day is 86,400,000 ms, which still fits in an int.
     */
    private static final int DAY_MILLIS = 24 * HOUR_MILLIS;

    public static String getTimeSectionAgo(Date p_Date) {
        DateFormat oldDateFormat = new SimpleDateFormat("yyMdd", Locale.getDefault());
        oldDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String oldDate = oldDateFormat.format(p_Date);

        Date currentDate = new Date();
        SimpleDateFormat newDateFormat = new SimpleDateFormat("yyMdd", Locale.getDefault());
        newDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String newDate = newDateFormat.format(currentDate);

        // whole days between the two UTC dates above, not between the two times
        long difference = currentDate.getTime() / DAY_MILLIS * DAY_MILLIS - p_Date.getTime() / DAY_MILLIS * DAY_MILLIS;

        // Because both times are cut down to midnight UTC first, 23:00 UTC yesterday against 01:00
        // UTC now gives 86,400,000 ms, which is 1 day and so yesterday, though only two hours
        // passed. A future date gives a negative count and lands in the today branch.
        int days = (int)TimeUnit.DAYS.convert(difference, TimeUnit.MILLISECONDS);

        String timeString;

            if (days < 1) {
                timeString = App.instance().getResources().getString(R.string.today);
            } else if (days < 2) {
                timeString = App.instance().getResources().getString(R.string.yesterday);
            } else if (days < 8) {
                // Covers 2 to 7 days. The count is joined as a plain string and does not go
                // through getLocaledNumber.
                timeString = String.format(App.instance().getResources().getString(R.string.days_ago), "" + days);
            }else{
                timeString = DateUtils.getLocalTimeDayString(p_Date);
            }
        return timeString;
    }

    /**
     * Reads the timestamp into a local copy, so p_Date itself is never changed by the seconds
     * check below.
     */
    public static String getTimeAgo(Date p_Date) {
        String timeString;
        long time = p_Date.getTime();
        // Values below this are treated as seconds rather than milliseconds
        if (time < 1000000000000L) {
            // For example, 1,600,000,000 (seconds) becomes 1,600,000,000,000 ms.
            time *= 1000;
        }
        long now = System.currentTimeMillis();
        // Future or non-positive timestamps show just now rather than a negative age.
        if (time > now || time <= 0) {
            timeString = App.instance().getResources().getString(R.string.just_now);
        } else {
            long diff = now - time;
            long milliseconds = diff;

            if (diff < MINUTE_MILLIS) {
                timeString = App.instance().getResources().getString(R.string.just_now);
            } else if (diff < 2 * MINUTE_MILLIS) {
                timeString = App.instance().getResources().getString(R.string.a_minute_ago);
            } else if (diff < 50 * MINUTE_MILLIS) {
                // Covers 2 to 49 minutes by integer division: 30 minutes is 1,800,000 / 60,000 =
                // 30.
                timeString = String.format(App.instance().getResources().getString(R.string.minutes_ago), "" + getLocaledNumber((milliseconds / MINUTE_MILLIS)));
            } else if (diff < 90 * MINUTE_MILLIS) {
                // Every age from 50 to 89 minutes shows the same an hour ago text.
                timeString = App.instance().getResources().getString(R.string.an_hour_ago);
            } else if (diff < 24 * HOUR_MILLIS) {
                // Integer division rounds down, so 90 minutes (5,400,000 ms) shows 1 hour and
                // 23h59m shows 23.
                timeString = String.format(App.instance().getResources().getString(R.string.hours_ago), "" + getLocaledNumber((milliseconds / HOUR_MILLIS)));
            } else if (diff < 48 * HOUR_MILLIS) {
                timeString = App.instance().getResources().getString(R.string.yesterday);
            } else if (diff < 7 * DAY_MILLIS) {
                // Covers 2 to 6 days.
                timeString = String.format(App.instance().getResources().getString(R.string.days_ago), "" + getLocaledNumber((milliseconds / DAY_MILLIS)));
            } else {
                timeString = DateUtils.getLocalTimeDayString(p_Date);
            }
        }
        return timeString;
    }

    public static String getLocaledNumber(long number) {
        // Starts from US English digits whatever the device locale is.
        NumberFormat numberFormat = NumberFormat.getInstance(new Locale("en", "US"));
        String lang = Config.getInstance().getSelectedLanguage();
        // Only the exact code "ar" switches to the Arabic (Saudi Arabia) number format.
        if (lang != null && "ar".equals(lang)) {
            numberFormat = NumberFormat.getInstance(new Locale("ar", "SA"));
        }
        return numberFormat.format(number);
    }
}
