/*
 * Holds the SSO settings id read from the module's JSON. It also holds a map of the SSO token and
 * extra parameters, filled later from a token response and open to single additions.
 */
package com.albelix.module;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * Module that opens a native app, optionally after fetching an SSO token for it.
 */
@Parcel
public class NativeAppModule extends Module {

    protected String ssoSettingsId;
    //SSO token ("TOKEN") and extra parameters of the last token response
    protected HashMap<String, String> ssoExtraParams = new HashMap<>();

    public NativeAppModule() {
    }

    public NativeAppModule(JSONObject jsonObject) throws IOException, JSONException {
        super(jsonObject);
        try {
            // The isNull check keeps a JSON null from being read as text, so the field stays null.
            if (!jsonObject.isNull("ssoSettingsId"))
                ssoSettingsId = jsonObject.getString("ssoSettingsId");
        } catch (JSONException ignored) {
        }
    }

    public String getSsoSettingsId() {
        return ssoSettingsId;
    }

    /**
     * Returns the live map, so changes a caller makes alter the module.
     */
    public Map<String, String> getSsoExtraParams() {
        return ssoExtraParams;
    }

    public void setSsoExtraParams(JSONObject extraParams) {
        // The map is cleared first so that keys missing from the new response do not linger.
        // optString turns non-string values into text.
        ssoExtraParams.clear();
        Iterator<String> keys = extraParams.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            ssoExtraParams.put(key, extraParams.optString(key));
        }
    }

    public void addExtraParams(String key, String value) {
        // Adds or replaces a single entry without clearing. A later setSsoExtraParams call wipes
        // it.
        ssoExtraParams.put(key, value);
    }
}
