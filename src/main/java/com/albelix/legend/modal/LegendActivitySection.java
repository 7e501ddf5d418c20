package com.albelix.legend.modal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A group of the activity list: a site or an activity type.
 */
public class LegendActivitySection {

    String id;
    String name;
    public boolean canShow;
    public boolean isExpanded;

    public LegendActivitySection() {
    }

    public LegendActivitySection(JSONObject object) throws JSONException {
        id = object.getString("id");
        name = object.getString("name");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
