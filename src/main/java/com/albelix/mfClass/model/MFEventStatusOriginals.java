package com.albelix.mfClass.model;

import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * What a changed event was before: a message and the previous value ("null" when none).
 */
@Parcel
public class MFEventStatusOriginals {

    String msg, previousMsg;

    public MFEventStatusOriginals() {
    }

    public MFEventStatusOriginals(JSONObject json) {
        msg = json.optString("msg", null);
        previousMsg = json.optString("previousMsg");
    }

    public String getMsg() {
        return msg;
    }

    public String getPreviousMsg() {
        return previousMsg;
    }
}
