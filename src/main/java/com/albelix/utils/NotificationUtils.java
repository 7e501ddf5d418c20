package com.albelix.utils;

import androidx.core.app.NotificationManagerCompat;

import com.albelix.myfitapplib.App;

/**
 * Whether the member allows the app's notifications.
 */
public class NotificationUtils {

    public static boolean isNotificationEnabled() {
        return NotificationManagerCompat.from(App.instance()).areNotificationsEnabled();
    }
}
