package com.albelix.modal;

import org.json.JSONObject;

/**
 * The tag a deep link URL names.
 */
public class TagInfo {

    public String id;
    public String name;

    public TagInfo(JSONObject json) {
        id = json.optString("id", null);
        name = json.optString("name", null);
    }
}
