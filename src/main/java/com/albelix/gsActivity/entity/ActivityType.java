/*
 * Holds an activity type section with only the base id and name, parcelable like its base.
 */
package com.albelix.gsActivity.entity;

import org.json.JSONObject;
import org.parceler.Parcel;

@Parcel
public class ActivityType extends ActivitySection {

    public ActivityType() {
    }

    public ActivityType(JSONObject obj) {
        super(obj);
    }
}
