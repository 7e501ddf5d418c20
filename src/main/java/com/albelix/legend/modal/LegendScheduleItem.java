/*
 * One schedule entry, built in one of two ways. An activity-list row sets only the activity,
 * title, site and type. A class or booking object fills id, times, places and booked state
 * instead. Fields the chosen constructor leaves unset stay null, zero or false. The no-argument
 * constructor is there for Parcel.
 */
package com.albelix.legend.modal;

import com.albelix.utils.DateUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

import java.util.Date;

/**
 * A Legend class: when and where it is, its places and whether the member holds a booking.
 */
@Parcel
public class LegendScheduleItem {

    String id;
    String title;
    String location;
    String instructor;
    Date startTime;
    Date endTime;
    int spacesAvailable;
    int capacity;
    boolean booked;
    LegendActivity activity;
    Site site;
    LegendActivityType type;

    public LegendScheduleItem() {
    }

    /** An activity-list row: the activity with its site and type. */
    public LegendScheduleItem(JSONObject object, Site site, LegendActivityType type) throws JSONException {
        // Only identifier and name are read from the JSON; site and type arrive already looked up
        // by the caller and may be null.
        activity = new LegendActivity(object.getString("identifier"));
        title = object.getString("name");
        this.site = site;
        this.type = type;
    }

    public LegendScheduleItem(JSONObject object) throws JSONException {
        id = object.getString("id");
        title = object.getString("title");
        // optString gives an empty string, not null, when location or instructor is missing.
        location = object.optString("location");
        instructor = object.optString("instructor");
        startTime = DateUtils.getDateExtractFromISO8601String(object.getString("startTime"));
        // endTime is optional; when it is missing, an empty string is passed to the date parser.
        endTime = DateUtils.getDateExtractFromISO8601String(object.optString("endTime"));
        spacesAvailable = object.getInt("spacesAvailable");
        // capacity and booked default to 0 and false when absent.
        capacity = object.optInt("capacity");
        booked = object.optBoolean("booked");
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getLocation() {
        return location;
    }

    public String getInstructor() {
        return instructor;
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

    public LegendActivity getActivity() {
        return activity;
    }

    public Site getSite() {
        return site;
    }

    public LegendActivityType getType() {
        return type;
    }

    public String getSearchIndex() {
        // Joins title, location and instructor with spaces, so a single search string can match
        // any of them.
        return title + " " + location + " " + instructor;
    }

    /** Whether a place can be taken; a full class counts only when its waiting list is shown. */
    public boolean isAvailable(Boolean showWaitListDetail) {
        // Example: 0 spaces with a null or false flag gives false; 0 spaces with true gives true;
        // 3 spaces gives true whatever the flag.
        return spacesAvailable > 0 || Boolean.TRUE.equals(showWaitListDetail);
    }
}
