/*
 * Holds an event's place counts and waiting-list figures, read from its availability JSON and
 * serialisable through Parceler.
 */
package com.albelix.mfClass.model;

import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * Places of an event: capacity, attendees, places left and the waiting list.
 */
@Parcel
public class MFBookingAvailability {

    /**
     * optInt turns a missing or non-numeric count into 0.
     */
    int capacity, attendees, available;
    /**
     * These are boxed so that null, meaning no value, stays distinct from a count of 0.
     */
    Integer waitlist, waitingListCapacity;
    public String availInfoInDetail, waitListInfoInDetail;

    public MFBookingAvailability() {
    }

    public MFBookingAvailability(JSONObject json) {
        capacity = json.optInt("capacity");
        attendees = json.optInt("attendees");
        available = json.optInt("available");
        // isNull is true both for a missing key and for an explicit JSON null, so either case
        // leaves the field null. The waitlist field is read from the key "waitingList".
        waitlist = json.isNull("waitingList") ? null : json.optInt("waitingList");
        waitingListCapacity = json.isNull("waitingListCapacity") ? null : json.optInt("waitingListCapacity");
        // The null fallback leaves a detail text null when its key is absent.
        availInfoInDetail = json.optString("availInfoInDetail", null);
        waitListInfoInDetail = json.optString("waitListInfoInDetail", null);
    }

    public int getCapacity() {
        return capacity;
    }

    public int getAttendees() {
        return attendees;
    }

    public int getAvailable() {
        return available;
    }

    public Integer getWaitlist() {
        return waitlist;
    }

    public Integer getWaitingListCapacity() {
        return waitingListCapacity;
    }
}
