/*
 * Module of type EVENT_TYPE with no fields of its own. Its JSON is parsed only by the Module
 * constructor.
 */
package com.albelix.module;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * Module of type EVENT_TYPE.
 */
@Parcel
public class EventTypeModule extends Module {

    public EventTypeModule() {
    }

    public EventTypeModule(JSONObject jsonObject) throws IOException, JSONException {
        super(jsonObject);
    }
}
