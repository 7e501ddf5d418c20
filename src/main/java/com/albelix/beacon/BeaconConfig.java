/*
 * Reads a beacon's name from the response's "data" object; a missing "data" throws JSONException,
 * and a missing name gives null.
 */
package com.albelix.beacon;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the server says about one beacon.
 */
public class BeaconConfig {

    private final String name;

    public BeaconConfig(JSONObject response) throws JSONException {
        JSONObject data = response.getJSONObject("data");
        name = data.optString("name", null);
    }

    public String getName() {
        return name;
    }
}
