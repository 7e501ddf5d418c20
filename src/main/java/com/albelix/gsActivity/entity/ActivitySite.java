/*
 * Adds the site's time zone to a section, defaulting to UTC when the JSON gives none.
 */
package com.albelix.gsActivity.entity;

import org.json.JSONObject;
import org.parceler.Parcel;

import java.util.TimeZone;

@Parcel
public class ActivitySite extends ActivitySection {

    public boolean canShow;
    String timeZone = "UTC";

    public ActivitySite() {
    }

    public ActivitySite(JSONObject obj) {
        super(obj);
        // Keeps the UTC default of the field when the JSON has no timeZone.
        timeZone = obj.optString("timeZone", timeZone);
    }

    /**
     * TimeZone.getTimeZone returns GMT for an ID it does not recognise, so this never returns
     * null.
     */
    public TimeZone getTimeZone() {
        return TimeZone.getTimeZone(timeZone);
    }
}
