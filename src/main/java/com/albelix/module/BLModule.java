/*
 * Holds the BL booking API's base URL and API key, added on top of the common Module fields that
 * super reads.
 */
package com.albelix.module;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * Module for the BL booking API; holds its base URL and API key.
 */
@Parcel
public class BLModule extends Module {

    protected String baseUrl;
    protected String apiKey;

    public BLModule() {
    }

    public BLModule(JSONObject jsonObject) throws IOException, JSONException {
        super(jsonObject);
        // Each key is read on its own, and a missing key is ignored. A module without "baseUrl" or
        // "apiKey" still builds, with that field null.
        try {
            baseUrl = jsonObject.getString("baseUrl");
        } catch (JSONException ignored) {
        }
        try {
            apiKey = jsonObject.getString("apiKey");
        } catch (JSONException ignored) {
        }
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getApiKey() {
        return apiKey;
    }
}
