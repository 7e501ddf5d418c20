/*
 * Reads one price from a JSON document; it is 0 when the field is missing or not a number.
 */
package com.albelix.gsActivity.entity;

import org.json.JSONObject;

public class ActivityPrice {

    public final double price;

    public ActivityPrice(JSONObject doc) {
        price = doc.optDouble("price", 0);
    }
}
