package com.albelix.gsClass.modal;

import org.json.JSONObject;

/**
 * What the club's Gladstone API accepts, from the home screen's GS settings. Creating one makes
 * it the current capabilities.
 */
public class GSApiCapabilities {

    private static GSApiCapabilities instance = new GSApiCapabilities(new JSONObject());

    private final boolean acceptsAuthViaHeader;
    private final boolean acceptsJWTToken;

    public GSApiCapabilities(JSONObject json) {
        acceptsAuthViaHeader = json.optBoolean("acceptsAuthViaHeader", false);
        acceptsJWTToken = json.optBoolean("acceptsJWTToken", false);
        instance = this;
    }

    public static GSApiCapabilities getInstance() {
        return instance;
    }

    public boolean isAcceptsAuthViaHeader() {
        return acceptsAuthViaHeader;
    }

    public boolean isAcceptsJWTToken() {
        return acceptsJWTToken;
    }
}
