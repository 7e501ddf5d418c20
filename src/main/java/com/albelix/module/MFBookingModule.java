package com.albelix.module;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * Module for the MF class schedule, my bookings and favourites.
 */
@Parcel
public class MFBookingModule extends Module {

    //time zone id of the schedule, e.g. "Europe/London"
    public String timezone;

    public MFBookingModule() {
    }

    public MFBookingModule(JSONObject jsonObject) throws IOException, JSONException {
        super(jsonObject);
        try {
            if (!jsonObject.isNull("timezone"))
                timezone = jsonObject.getString("timezone");
        } catch (JSONException ignored) {
        }
    }
}
