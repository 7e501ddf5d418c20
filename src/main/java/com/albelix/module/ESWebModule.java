package com.albelix.module;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * Module of type ESWEB.
 */
@Parcel
public class ESWebModule extends Module {

    public ESWebModule() {
    }

    public ESWebModule(JSONObject jsonObject) throws IOException, JSONException {
        super(jsonObject);
    }
}
