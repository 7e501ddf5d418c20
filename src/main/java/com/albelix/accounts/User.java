/*
 * Fills a member from a booking provider's user JSON: the id comes from "UserId", and the names
 * and card id come from the nested "Identity" object.
 */
package com.albelix.accounts;

import org.json.JSONObject;

/**
 * A member's profile as a booking provider reports it.
 */
public class User {

    public String memberId;
    public String firstName;
    public String lastName;
    public String cardId;

    public User() {
    }

    public void readFromBl(JSONObject user) {
        memberId = user.optString("UserId", null);
        JSONObject identity = user.optJSONObject("Identity");
        // Without an "Identity" object, the name and card fields keep their earlier values.
        if (identity != null) {
            firstName = identity.optString("FirstName", null);
            lastName = identity.optString("LastName", null);
            cardId = identity.optString("Swipe", null);
        }
    }
}
