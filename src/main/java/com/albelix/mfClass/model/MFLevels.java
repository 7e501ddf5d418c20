/*
 * Holds an event level's name, read from JSON. The name is null when the "name" key is absent, and
 * the empty constructor serves Parceler.
 */
package com.albelix.mfClass.model;

import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * The level of an event.
 */
@Parcel
public class MFLevels {

    String name;

    public MFLevels() {
    }

    public MFLevels(JSONObject json) {
        name = json.optString("name", null);
    }

    public String getName() {
        return name;
    }
}
