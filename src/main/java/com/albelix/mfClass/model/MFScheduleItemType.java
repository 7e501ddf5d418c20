/*
 * Holds an event type id read from JSON. It is null when the "id" key is absent, and the empty
 * constructor serves Parceler.
 */
package com.albelix.mfClass.model;

import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * The event type of an event.
 */
@Parcel
public class MFScheduleItemType {

    String id;

    public MFScheduleItemType() {
    }

    public MFScheduleItemType(JSONObject json) {
        id = json.optString("id", null);
    }

    public String getId() {
        return id;
    }
}
