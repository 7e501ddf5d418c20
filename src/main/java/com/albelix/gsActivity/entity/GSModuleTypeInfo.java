package com.albelix.gsActivity.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Gladstone settings of the account: the identity provider its members sign in with.
 */
public class GSModuleTypeInfo {

    private final int identityProviderId;

    public GSModuleTypeInfo(JSONObject data) throws JSONException {
        identityProviderId = data.getInt("identityProviderId");
    }

    public int getIdentityProviderId() {
        return identityProviderId;
    }
}
