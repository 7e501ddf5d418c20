package com.albelix.mfClass.model;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The outcome of a payment transaction: its status with a title and message to show.
 */
public class MFPaymentStatus {

    public String status, title, message;

    public MFPaymentStatus(JSONObject json) throws JSONException, IOException {
        status = json.getString("status");
        title = json.optString("title", null);
        message = json.optString("message", null);
    }
}
