/*
 * Parses the home screen's layout JSON up front, with defaults: a white background, no image,
 * aspectFill mode and zero content height.
 */
package com.albelix.home;

import android.graphics.Color;

import org.json.JSONObject;

import java.io.IOException;

/**
 * The home screen's layout: background colour and image, and the height of its content.
 */
public class HomeLayout {

    private final int bgColor;
    private final String bgImageUrl;
    private final String bgImageMode;
    private final double visibleContentHeight;

    public HomeLayout(JSONObject json) throws IOException {
        try {
            // parseColor takes #RRGGBB, #AARRGGBB or a few colour names; anything else is rethrown
            // as IOException, so the constructor fails with only that one checked exception.
            bgColor = Color.parseColor(json.optString("bgColor", "#FFFFFF"));
        } catch (IllegalArgumentException e) {
            throw new IOException("Invalid background colour", e);
        }
        // Null, not empty, when absent, so callers can test for a missing image.
        bgImageUrl = json.optString("bgImageUrl", null);
        bgImageMode = json.optString("bgImageMode", "aspectFill");
        visibleContentHeight = json.optDouble("visibleContentHeight", 0);
    }

    public int getBgColor() {
        return bgColor;
    }

    public String getBgImageUrl() {
        return bgImageUrl;
    }

    public String getBgImageMode() {
        return bgImageMode;
    }

    public double getVisibleContentHeight() {
        return visibleContentHeight;
    }
}
