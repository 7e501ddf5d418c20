/*
 * Parses a member's strikes response: each active strike's date and reason, whether a ban is in
 * force and until when, how many strikes remain before a ban, and a message for the member. The
 * strike count is taken from the size of the parsed list, not read from the response.
 */
package com.albelix.legend.modal;

import com.albelix.utils.DateUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * A member's strikes (missed bookings) and whether they are banned from booking, and until when.
 */
public class LegendStrikes {

    /**
     * A plain holder, filled field by field by the constructor.
     */
    public static class Strike {
        public Date date;
        public String reason;
    }

    public ArrayList<Strike> activeStrikes = new ArrayList<>();
    public boolean currentlyBanned;
    public Date banEndDate;
    /**
     * Set to activeStrikes.size() once the list is built.
     */
    public Integer activeStrikesCount;
    public int strikesLeftToBan;
    private final String userMessage;

    public LegendStrikes(JSONObject object) throws JSONException {
        JSONArray list = object.getJSONArray("activeStrikes");
        for (int i = 0; i < list.length(); i++) {
            Strike strike = new Strike();
            strike.date = DateUtils.getDateExtractFromISO8601String(list.getJSONObject(i).getString("date"));
            strike.reason = list.getJSONObject(i).getString("reason");
            activeStrikes.add(strike);
        }
        currentlyBanned = object.getBoolean("currentlyBanned");
        // banEndDate is optional; when it is missing, an empty string is passed to the date
        // parser.
        banEndDate = DateUtils.getDateExtractFromISO8601String(object.optString("banEndDate"));
        activeStrikesCount = activeStrikes.size();
        strikesLeftToBan = object.getInt("strikesLeftToBan");
        // optString gives an empty string when userMessage is absent.
        userMessage = object.optString("userMessage");
    }

    /** A date and time as the member reads it, in the site's time zone. */
    public String getDateAndTimeToDisplay(Date date, TimeZone timeZone) {
        // A new formatter on each call, because setTimeZone changes it; it gives a medium date
        // with a short time.
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        format.setTimeZone(timeZone);
        return format.format(date);
    }

    public String getUserMessage() {
        return userMessage;
    }
}
