/*
 * A named activity type parsed from JSON through the shared section constructor; the empty
 * constructor is there for Parcel.
 */
package com.albelix.legend.modal;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * A kind of Legend activity (courts, pools, ...).
 */
@Parcel
public class LegendActivityType extends LegendActivitySection {

    public LegendActivityType() {
    }

    public LegendActivityType(JSONObject object) throws JSONException {
        super(object);
    }
}
