package com.albelix.mfClass.model;

import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * A button the server describes for an event: its title and the request it runs (path, method, body).
 */
@Parcel
public class MFEventScheduleButtons {

    public String title, path, method, body;

    public MFEventScheduleButtons() {
    }

    public MFEventScheduleButtons(JSONObject json) {
        title = json.optString("title", null);
        path = json.optString("path", null);
        method = json.optString("method", "POST");
        body = json.has("body") ? json.optString("body") : null;
    }
}
