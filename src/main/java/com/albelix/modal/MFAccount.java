package com.albelix.modal;

import org.json.JSONObject;

/**
 * A club account as the public account API describes it.
 */
public class MFAccount {

    public String id;
    public String defaultIdentityProvider;

    public MFAccount(JSONObject json) {
        id = json.optString("id", null);
        defaultIdentityProvider = json.optString("defaultIdentityProvider", null);
    }
}
