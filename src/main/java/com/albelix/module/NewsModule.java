package com.albelix.module;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * Module of type NEWS_LIST: its news show in the info list and article screens.
 */
@Parcel
public class NewsModule extends InfoModule {

    public NewsModule() {
    }

    public NewsModule(JSONObject jsonObject) throws IOException, JSONException {
        super(jsonObject);
    }
}
