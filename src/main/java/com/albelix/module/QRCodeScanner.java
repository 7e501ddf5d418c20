package com.albelix.module;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * Module for the QR code (and NFC tag) scanner.
 */
@Parcel
public class QRCodeScanner extends Module {

    protected Boolean nfcEnabled = false;
    protected String moreInfoUrl;

    public QRCodeScanner() {
    }

    public QRCodeScanner(JSONObject jsonObject) throws IOException, JSONException {
        super(jsonObject);
        try {
            nfcEnabled = jsonObject.getBoolean("nfcEnabled");
        } catch (JSONException ignored) {
        }
        try {
            if (!jsonObject.isNull("moreInfoUrl"))
                moreInfoUrl = jsonObject.getString("moreInfoUrl");
        } catch (JSONException ignored) {
        }
    }

    public Boolean getNfcEnabled() {
        return nfcEnabled;
    }

    public String getMoreInfoUrl() {
        return moreInfoUrl;
    }
}
