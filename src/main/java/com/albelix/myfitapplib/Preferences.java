package com.albelix.myfitapplib;

import android.content.Context;
import android.content.SharedPreferences;

import com.albelix.tdcleisure.R;

/**
 * The app's settings: the API host every main request goes to and the push scope.
 */
public class Preferences {

    public static final String PREFERENCES_NAME = "com.myfitapp.preferences";
    public static final String ACTIVE_HOST_KEY = "activeHost";
    public static final String PUSH_SCOPE_KEY = "pushScope";

    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, 0);
    }

    public static String getActiveHost(Context context) {
        return get(context).getString(ACTIVE_HOST_KEY, context.getString(R.string.default_active_host));
    }

    public static String getPushScope(Context context) {
        return get(context).getString(PUSH_SCOPE_KEY, "allClubs");
    }

    public static void setPushScope(Context context, String pushScope) {
        get(context).edit().putString(PUSH_SCOPE_KEY, pushScope).commit();
    }
}
