package com.albelix.gsClass.modal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A credit top-up the member can buy: its name, price and payment page.
 */
public class GSTopUp {
    public final String id;
    public final String name;
    public final String priceToDisplay;
    public final String paymentUrl;

    public GSTopUp(JSONObject obj) throws JSONException {
        id = obj.getString("id");
        name = obj.getString("name");
        priceToDisplay = obj.optString("priceToDisplay");
        paymentUrl = obj.getString("paymentUrl");
    }
}
