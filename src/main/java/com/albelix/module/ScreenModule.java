package com.albelix.module;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * Module of type SCREEN_MODULE.
 */
@Parcel
public class ScreenModule extends Module {

    public ScreenModule() {
    }

    public ScreenModule(JSONObject jsonObject) throws IOException, JSONException {
        super(jsonObject);
    }
}
