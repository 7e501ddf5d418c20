package com.albelix.gsClass.modal;

import org.json.JSONObject;

/**
 * The club's Gladstone sign-in settings, from the home screen's GS settings.
 */
public class GSLoginSettings {

    private static GSLoginSettings instance;

    private JSONObject settings = new JSONObject();

    public static GSLoginSettings getInstance() {
        if (instance == null) instance = new GSLoginSettings();
        return instance;
    }

    public void readFromJson(JSONObject json) {
        settings = json;
    }
}
