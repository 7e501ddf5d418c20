package com.albelix.module;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * Module of type REWARDS.
 */
@Parcel
public class RewardsModule extends Module {

    public RewardsModule() {
    }

    public RewardsModule(JSONObject jsonObject) throws IOException, JSONException {
        super(jsonObject);
    }
}
