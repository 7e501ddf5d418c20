package com.albelix.gsActivity.entity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The availability of one day: its bookable items with their slots.
 */
public class SingleDayPicker {

    public JSONArray bookableItems;

    public SingleDayPicker(JSONObject doc) {
        bookableItems = doc.optJSONArray("bookableItems");
    }
}
