/*
 * Holds an event price and its currency code read from JSON. Either is null when absent, and the
 * empty constructor serves Parceler.
 */
package com.albelix.mfClass.model;

import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * A price of an event with its ISO 4217 currency.
 */
@Parcel
public class MFScheduleItemOffer {

    Double price;
    String currency;

    public MFScheduleItemOffer() {
    }

    public MFScheduleItemOffer(JSONObject json) {
        // A missing or JSON-null price gives null, so a price of 0 stays distinct from no price.
        price = json.isNull("price") ? null : json.optDouble("price");
        currency = json.optString("currency", null);
    }

    public Double getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }
}
