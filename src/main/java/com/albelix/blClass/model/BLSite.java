/*
 * Holds a club's id, name and time zone as a Parceler-serializable value, keeping the zone as its
 * ID string and turning it back into a TimeZone on each read.
 */
package com.albelix.blClass.model;

import org.parceler.Parcel;

import java.util.TimeZone;

/**
 * The club a BL session takes place at.
 */
@Parcel
public class BLSite {

    String id;
    String name;
    String timeZoneId;

    public BLSite() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public TimeZone getTimeZone() {
        // A null ID gives null, and an ID that TimeZone.getTimeZone does not recognise gives GMT.
        return timeZoneId == null ? null : TimeZone.getTimeZone(timeZoneId);
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZoneId = timeZone == null ? null : timeZone.getID();
    }
}
