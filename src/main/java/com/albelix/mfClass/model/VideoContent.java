package com.albelix.mfClass.model;

import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * The video of an online event; kept only when the app can play it (it has an address).
 */
@Parcel
public class VideoContent {

    String url;

    public VideoContent() {
    }

    public VideoContent(JSONObject json) {
        url = json.optString("url", null);
    }

    public boolean isSupport() {
        return url != null;
    }
}
