/*
 * Holds a category id and name read from JSON. Either field stays null when its key is absent, and
 * the empty constructor serves Parceler.
 */
package com.albelix.mfClass.model;

import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * A category of an event type.
 */
@Parcel
public class MFScheduleItemCategory {

    String id, name;

    public MFScheduleItemCategory() {
    }

    public MFScheduleItemCategory(JSONObject json) {
        id = json.optString("id", null);
        name = json.optString("name", null);
    }
}
