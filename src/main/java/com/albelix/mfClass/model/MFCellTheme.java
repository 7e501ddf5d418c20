/*
 * Parses a row highlight's text and its two colours once, at construction, into ARGB ints for
 * Parceler-backed passing.
 */
package com.albelix.mfClass.model;

import android.graphics.Color;

import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * The highlight of an event's row: a flag text with its colours ("#RRGGBB").
 */
@Parcel
public class MFCellTheme {

    String text;
    int backgroundColor, fontColor;

    public MFCellTheme() {
    }

    public MFCellTheme(JSONObject json) {
        text = json.optString("text", null);
        // A missing background falls back to transparent and a missing font colour to opaque
        // black. Color.parseColor throws IllegalArgumentException on a malformed colour string,
        // and this constructor lets it propagate.
        backgroundColor = Color.parseColor(json.optString("backgroundColor", "#00000000"));
        fontColor = Color.parseColor(json.optString("fontColor", "#FF000000"));
    }

    public String getText() {
        return text;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getFontColor() {
        return fontColor;
    }
}
