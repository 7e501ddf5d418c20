/*
 * Holds the Legend booking screens' default list grouping on top of the common Module fields.
 */
package com.albelix.module;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * Module for the Legend booking screens.
 */
@Parcel
public class LegendModule extends Module {

    protected GSActivityModule.ListGrouping defaultGrouping;

    public LegendModule() {
    }

    public LegendModule(JSONObject jsonObject) throws IOException, JSONException {
        super(jsonObject);
        try {
            // An absent or unknown grouping name leaves the field null. There is no fallback, so
            // callers of getDefaultGrouping must handle null.
            defaultGrouping = GSActivityModule.ListGrouping.valueOf(jsonObject.getString("defaultGrouping"));
        } catch (JSONException | IllegalArgumentException ignored) {
        }
    }

    public GSActivityModule.ListGrouping getDefaultGrouping() {
        return defaultGrouping;
    }
}
