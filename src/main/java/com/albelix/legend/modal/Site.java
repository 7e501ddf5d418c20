package com.albelix.legend.modal;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * A Legend site (location) where activities take place.
 */
@Parcel
public class Site extends LegendActivitySection {

    public Site() {
    }

    public Site(JSONObject object) throws JSONException {
        super(object);
    }
}
