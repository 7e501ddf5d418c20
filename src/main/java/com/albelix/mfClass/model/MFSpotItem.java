package com.albelix.mfClass.model;

import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * The spot (place in the room) that goes with an event.
 */
@Parcel
public class MFSpotItem {

    public String id, label;

    public MFSpotItem() {
    }

    public MFSpotItem(JSONObject json) {
        id = json.optString("id", null);
        label = json.optString("label", null);
    }
}
