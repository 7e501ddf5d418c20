/*
 * Holds the five display strings of one profile account, read from JSON or set afterwards. Only
 * header, primary and secondary have setters; imageUrl and initials are fixed once parsed.
 */
package com.albelix.accounts;

import org.json.JSONObject;

public class UserProfileAccount {
    private String header;
    private String primary;
    private String secondary;
    private String imageUrl;
    private String initials;

    public UserProfileAccount() {
    }

    /**
     * Each key missing from the JSON leaves its field null, as the no-argument constructor does
     * for all five.
     */
    public UserProfileAccount(JSONObject json) {
        header = json.optString("header", null);
        primary = json.optString("primary", null);
        secondary = json.optString("secondary", null);
        imageUrl = json.optString("imageUrl", null);
        initials = json.optString("initials", null);
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getPrimary() {
        return primary;
    }

    public void setPrimary(String primary) {
        this.primary = primary;
    }

    public String getSecondary() {
        return secondary;
    }

    public void setSecondary(String secondary) {
        this.secondary = secondary;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getInitials() {
        return initials;
    }
}
