/*
 * Carries a session's start and end, its price and the site's time zone ID as a
 * Parceler-serializable value.
 */
package com.albelix.blClass.model;

import org.parceler.Parcel;

import java.util.Date;
import java.util.TimeZone;

/**
 * The time and price of a BL session.
 */
@Parcel
public class BLSlot {

    Date startTime;
    Date endTime;
    /**
     * Boxed so that an unset price stays null, which getPrice returns; the setter only accepts a
     * plain double.
     */
    Double price;
    String siteTimezoneId;

    public BLSlot() {
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    /**
     * Returns null while no zone ID is held, and rebuilds the TimeZone from the ID on every call.
     */
    public TimeZone getSiteTimezone() {
        return siteTimezoneId == null ? null : TimeZone.getTimeZone(siteTimezoneId);
    }
}
