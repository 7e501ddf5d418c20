package com.albelix.mfClass.model;

import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * The reservation part of an event: whether booking is on, the member's reservation id and
 * attendance, the places and the booking / cancelling windows.
 */
@Parcel
public class MFReservation {

    public String id;
    boolean enabled;
    public Boolean attended = false;
    public MFBookingAvailability availability;
    public String bookFrom, bookUntil, cancelFrom, cancelUntil;

    public MFReservation() {
    }

    public MFReservation(JSONObject json) {
        id = json.optString("id", null);
        enabled = json.optBoolean("enabled");
        attended = json.optBoolean("attended");
        JSONObject availabilityJson = json.optJSONObject("availability");
        if (availabilityJson != null) availability = new MFBookingAvailability(availabilityJson);
        bookFrom = json.optString("bookFrom", null);
        bookUntil = json.optString("bookUntil", null);
        cancelFrom = json.optString("cancelFrom", null);
        cancelUntil = json.optString("cancelUntil", null);
    }

    public boolean getEnabled() {
        return enabled;
    }
}
