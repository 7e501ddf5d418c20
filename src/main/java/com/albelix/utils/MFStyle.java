/*
 * Holds three theme colours as hex strings, read from a JSON object whose missing keys keep the
 * built-in defaults. The most recently constructed instance becomes the shared one that
 * getInstance returns; before any exists, getInstance makes one with the defaults. The int getters
 * parse the stored string on each call and give black for text Color.parseColor rejects.
 */
package com.albelix.utils;

import android.graphics.Color;

import org.json.JSONObject;

/**
 * The club's theme colours, from the home screen's theme. Creating one makes it the current style.
 */
public class MFStyle {

    private static MFStyle instance;

    private String themeColor = "#1565C0";
    private String themeContrastColor = "#FFFFFF";
    private String accentColor = "#FF9800";

    public MFStyle(JSONObject colors) {
        themeColor = colors.optString("themeColor", themeColor);
        themeContrastColor = colors.optString("themeContrastColor", themeContrastColor);
        accentColor = colors.optString("accentColor", accentColor);
        // Set last, so the shared style is only replaced by one whose colours are already filled.
        instance = this;
    }

    private MFStyle() {
    }

    public static MFStyle getInstance() {
        if (instance == null) {
            instance = new MFStyle();
        }
        return instance;
    }

    private static int parse(String color) {
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return Color.BLACK;
        }
    }

    public int getThemeColor() {
        return parse(themeColor);
    }

    public int getThemeContrastColor() {
        return parse(themeContrastColor);
    }

    public int getAccentColor() {
        return parse(accentColor);
    }

    public String getThemeColorString() {
        return themeColor;
    }
}
