/*
 * Module of type CHECK_IN with no fields of its own. Its JSON is parsed only by the Module
 * constructor.
 */
package com.albelix.module;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * Module of type CHECK_IN.
 */
@Parcel
public class CheckInModule extends Module {

    public CheckInModule() {
    }

    public CheckInModule(JSONObject jsonObject) throws IOException, JSONException {
        super(jsonObject);
    }
}
