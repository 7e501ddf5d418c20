package com.albelix.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's licence answer: granted, denied (with a message), a pay wall or a grant action
 * (a page the member must pass first), with its URL.
 */
public class LicenceResponse {

    public static final String GRANTED = "GRANTED";
    public static final String DENIED = "DENIED";
    public static final String PAYWALL = "PAYWALL";
    public static final String GRANT_ACTION = "GRANT_ACTION";

    public final String licenceStatus;
    public final String url;
    public final String title;
    public final String message;

    public LicenceResponse(JSONObject json) throws JSONException {
        licenceStatus = json.getString("licenceStatus");
        url = json.isNull("url") ? null : json.optString("url");
        title = json.optString("title");
        message = json.optString("message");
    }
}
