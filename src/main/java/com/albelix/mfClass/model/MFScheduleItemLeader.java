/*
 * Holds an instructor's name read from JSON. It is null when "name" is absent, and the empty
 * constructor serves Parceler.
 */
package com.albelix.mfClass.model;

import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * The instructor of an event.
 */
@Parcel
public class MFScheduleItemLeader {

    String name;

    public MFScheduleItemLeader() {
    }

    public MFScheduleItemLeader(JSONObject json) {
        name = json.optString("name", null);
    }

    public String getName() {
        return name;
    }
}
