/*
 * One bookable time slot parsed from a JSON object: its id, start and end times, free places, and
 * whether the member has booked it. Every field is final and is fixed at construction.
 */
package com.albelix.legend.modal;

import com.albelix.utils.DateUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * A bookable time of an activity at a site.
 */
public class ActivitySlot {

    private final String id;
    private final Date startTime;
    private final Date endTime;
    private final int spacesAvailable;
    private final boolean booked;

    /**
     * id, both times and spacesAvailable must be present or a JSONException is thrown; booked
     * defaults to false when absent.
     */
    public ActivitySlot(JSONObject object) throws JSONException {
        id = object.getString("id");
        startTime = DateUtils.getDateExtractFromISO8601String(object.getString("startTime"));
        endTime = DateUtils.getDateExtractFromISO8601String(object.getString("endTime"));
        spacesAvailable = object.getInt("spacesAvailable");
        booked = object.optBoolean("booked");
    }

    public String getId() {
        return id;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public int getSpacesAvailable() {
        return spacesAvailable;
    }

    public boolean isBooked() {
        return booked;
    }
}
