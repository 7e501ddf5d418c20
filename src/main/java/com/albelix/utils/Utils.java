package com.albelix.utils;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.albelix.config.Club;
import com.albelix.config.Config;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

/**
 * Small helpers shared by the screens and requests.
 */
public class Utils {

    private static final String TAG = "MFA";
    public static final String APP_LINK_SCHEME = "mfa://";

    /**
     * A link the app opens itself: an app link (mfa://...) or a universal link of the app's host.
     */
    public static boolean isADeepLink(String url) {
        if (url == null) return false;
        return url.startsWith(APP_LINK_SCHEME + "module/")
                || url.startsWith(Preferences.getActiveHost(App.instance()) + "/link/");
    }

    /**
     * Adds the clubs to the member's clubs; the first one becomes the default club when asked.
     */
    public static void addClubsToApp(ArrayList<Club> clubs, boolean setFirstAsDefault) {
        if (clubs == null) return;
        for (Club club : clubs) {
            Club.add(club);
        }
        if (setFirstAsDefault && clubs.size() > 0) {
            Club.setAsDefaultClub(clubs.get(0));
        }
    }

    /**
     * The start screen must run again (to load the configuration) before the home screen.
     */
    public static boolean needToLoadSplashScreen() {
        return Config.getInstance().didExpireConfig();
    }

    public static boolean isOnline(Context context) {
        return NetworkUtils.isNetworkAvailable();
    }

    public static boolean isZero(Integer value) {
        return value != null && value == 0;
    }

    public static boolean isNullORZero(Integer value) {
        return value == null || value == 0;
    }

    public static boolean isGreaterThanZero(Integer value) {
        return value != null && value > 0;
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The payload (claims) of a JSON web token, as JSON text.
     */
    public static String decoded(String jwt) {
        String[] parts = jwt.split("\\.");
        if (parts.length < 2) return "{}";
        return new String(Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING), StandardCharsets.UTF_8);
    }

    public static String convertStreamToString(InputStream is) {
        java.util.Scanner scanner = new java.util.Scanner(is, "UTF-8").useDelimiter("\\A");
        return scanner.hasNext() ? scanner.next() : "";
    }

    public static void log(Object object) {
        Log.d(TAG, String.valueOf(object));
    }

    public static void logB(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logE(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
