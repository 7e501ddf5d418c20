/*
 * Reads a widget header from JSON: its texts and its view-all label and link, each null when
 * absent, plus the high-resolution URL of an optional image object.
 */
package com.albelix.shopFront.modal;

import org.json.JSONObject;

public class PlayListHeader {
    public String title;
    public String subTitle;
    public String description;
    public String image;
    public String viewAllLabel;
    public String viewAllUrl;

    public PlayListHeader(JSONObject object) {
        title = object.optString("title", null);
        subTitle = object.optString("subTitle", null);
        description = object.optString("description", null);
        JSONObject imageObject = object.optJSONObject("image");
        // The image stays null when there is no image object.
        if (imageObject != null) image = imageObject.optString("high", null);
        viewAllLabel = object.optString("viewAllLabel", null);
        viewAllUrl = object.optString("viewAllUrl", null);
    }
}
