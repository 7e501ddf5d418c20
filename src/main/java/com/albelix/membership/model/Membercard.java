package com.albelix.membership.model;

import org.json.JSONObject;

/**
 * The member's membership card, kept in the member record's meta data.
 */
public class Membercard {

    private final JSONObject data;

    public Membercard(JSONObject data) {
        this.data = data;
    }
}
