/*
 * Holds a badge title read from JSON, which is null when the title key is absent.
 */
package com.albelix.shopFront.modal;

import org.json.JSONObject;

public class PlayListBadge {
    public String title;

    public PlayListBadge(JSONObject object) {
        title = object.optString("title", null);
    }
}
