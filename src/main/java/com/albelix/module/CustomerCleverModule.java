/*
 * Module of type CUSTOMER_CLEVER with no fields of its own. Its JSON is parsed only by the Module
 * constructor.
 */
package com.albelix.module;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * Module of type CUSTOMER_CLEVER.
 */
@Parcel
public class CustomerCleverModule extends Module {

    public CustomerCleverModule() {
    }

    public CustomerCleverModule(JSONObject jsonObject) throws IOException, JSONException {
        super(jsonObject);
    }
}
