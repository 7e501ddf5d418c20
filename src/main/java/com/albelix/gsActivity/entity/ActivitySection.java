/*
 * Holds a named section, an id and a name, read from JSON and parcelable through Parceler, which
 * reads the fields directly and creates instances through the empty constructor. Whether the
 * section has activities is not in the JSON and is set separately.
 */
package com.albelix.gsActivity.entity;

import org.json.JSONObject;
import org.parceler.Parcel;

@Parcel
public class ActivitySection {

    String id;
    String name;
    boolean hasActivities;

    public ActivitySection() {
    }

    /**
     * Missing id or name become empty strings, not null, and hasActivities stays false until
     * setHasActivities is called.
     */
    public ActivitySection(JSONObject obj) {
        id = obj.optString("id");
        name = obj.optString("name");
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean hasActivities() {
        return hasActivities;
    }

    public void setHasActivities(boolean hasActivities) {
        this.hasActivities = hasActivities;
    }
}
