/*
 * Shows or hides the up arrow and home button on an AppCompat screen's support action bar, and
 * leaves other activities or screens without an action bar as they are.
 */
package com.albelix.utils;

import android.app.Activity;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Sets up a screen's action bar: up navigation shown or not.
 */
public class ActionBarUtils {

    public static void setActionBar(Activity activity, boolean showUp) {
        if (!(activity instanceof AppCompatActivity)) return;
        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(showUp);
            actionBar.setHomeButtonEnabled(showUp);
        }
    }
}
