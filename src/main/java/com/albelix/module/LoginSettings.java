package com.albelix.module;

import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * Login settings of a module (key "loginSettings"), handed to the login form.
 */
@Parcel
public class LoginSettings {

    public LoginSettings() {
    }

    public LoginSettings(JSONObject jsonObject) {
    }
}
