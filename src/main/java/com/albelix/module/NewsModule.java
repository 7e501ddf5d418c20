package com.albelix.module;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * Module of type NEWS_LIST.
 */
@Parcel
public class NewsModule extends Module {

    public NewsModule() {
    }

    public NewsModule(JSONObject jsonObject) throws IOException, JSONException {
        super(jsonObject);
    }
}
