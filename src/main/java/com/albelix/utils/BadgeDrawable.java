package com.albelix.utils;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

/**
 * A rounded badge background in a colour the server gives ("#RRGGBB"): filled with the booked
 * colour, or outlined with the availability colour.
 */
public class BadgeDrawable {

    public GradientDrawable getBackground(String bookedColor, String availColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(8);
        if (bookedColor != null) drawable.setColor(Color.parseColor(bookedColor));
        if (availColor != null) drawable.setStroke(2, Color.parseColor(availColor));
        return drawable;
    }
}
