package com.albelix.mfClass.model;

import java.io.IOException;

import org.json.JSONObject;

/**
 * The "meta" part of an event list.
 */
public class MFMetaItems {

    public Boolean eventDetailsAvailable;

    public MFMetaItems(JSONObject json) throws IOException {
        eventDetailsAvailable = json.optBoolean("eventDetailsAvailable");
    }
}
