/*
 * Lazily creates one shared instance that holds three typefaces built once, so callers reuse the
 * same Typeface objects.
 */
package com.albelix.gsActivity.utils;

import android.graphics.Typeface;

/** Shared typefaces: the Roboto weights of Android's sans-serif families. */
public class GSSingleton {

    private static GSSingleton instance;

    private final Typeface robotoLight = Typeface.create("sans-serif-light", Typeface.NORMAL);
    private final Typeface robotoRegular = Typeface.create("sans-serif", Typeface.NORMAL);
    private final Typeface robotoBold = Typeface.create("sans-serif", Typeface.BOLD);

    /**
     * synchronized, so two threads calling at the same time cannot each create an instance.
     */
    public static synchronized GSSingleton getInstance() {
        if (instance == null) {
            instance = new GSSingleton();
        }
        return instance;
    }

    public Typeface getRobotoLight() {
        return robotoLight;
    }

    public Typeface getRobotoRegular() {
        return robotoRegular;
    }

    public Typeface getRobotoBold() {
        return robotoBold;
    }
}
