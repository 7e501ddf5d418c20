/*
 * Parses a tag's details from JSON: the id, group id and texts, each null when missing; the
 * high-resolution image URL from an optional image object; and the items array as play list items,
 * which is empty when the array is absent.
 */
package com.albelix.shopFront.modal;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class TagInfo {
    public String id;
    public String tagGroupId;
    public String title;
    public String subTitle;
    public String description;
    public String image;
    public ArrayList<PlayListItem> items = new ArrayList<>();

    public TagInfo(JSONObject object) {
        id = object.optString("id", null);
        tagGroupId = object.optString("tagGroupId", null);
        title = object.optString("title", null);
        subTitle = object.optString("subTitle", null);
        description = object.optString("description", null);
        JSONObject imageObject = object.optJSONObject("image");
        // The image stays null when there is no image object.
        if (imageObject != null) image = imageObject.optString("high", null);
        JSONArray list = object.optJSONArray("items");
        for (int i = 0; list != null && i < list.length(); i++) {
            items.add(new PlayListItem(list.optJSONObject(i)));
        }
    }
}
