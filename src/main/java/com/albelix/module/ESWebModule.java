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

    protected String loginUrl;

    public ESWebModule() {
    }

    public ESWebModule(JSONObject jsonObject) throws IOException, JSONException {
        super(jsonObject);
        if (!jsonObject.isNull("loginUrl")) loginUrl = jsonObject.optString("loginUrl", null);
    }

    /** The ES login address, with [UID] and [PWD] for the user name and the password's MD5. */
    public String getLoginUrl() {
        return loginUrl;
    }
}
