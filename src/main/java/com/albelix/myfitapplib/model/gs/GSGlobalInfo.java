package com.albelix.myfitapplib.model.gs;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

import java.io.IOException;

/**
 * The club-wide settings a GS list answer carries ("globalInfo").
 */
@Parcel
public class GSGlobalInfo {

    public String currency = "GBP";

    public GSGlobalInfo() {
    }

    public GSGlobalInfo(JSONObject json) throws IOException, JSONException {
        currency = json.optString("currency", currency);
    }
}
