/*
 * Stores the push token that Firebase passes to onNewToken in the com.myfitapp.config preferences
 * file, where the static getPushRegistrationId reads it back. Each incoming message becomes a
 * notification. The message's data map supplies the notification's title and body, the app link
 * and optional source fields. Tapping the notification starts ModuleLoaderActivity with those
 * values as extras.
 */
package com.albelix.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.albelix.myfitapplib.App;
import com.albelix.splash.ModuleLoaderActivity;
import com.albelix.tdcleisure.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Push messages: keeps the device's push registration token and shows each message as a
 * notification that opens its app link ("appLink") through ModuleLoaderActivity.
 */
public class MFFcmMessagingService extends FirebaseMessagingService {

    private static final String PUSH_TOKEN_KEY = "PUSH_REGISTRATION_ID";
    private static final String CHANNEL_ID = "club_messages";

    /**
     * Returns an empty string until onNewToken has stored a token, because it reads the same file
     * and key that onNewToken writes.
     */
    public static String getPushRegistrationId() {
        return App.instance().getSharedPreferences("com.myfitapp.config", 0).getString(PUSH_TOKEN_KEY, "");
    }

    @Override
    public void onNewToken(String token) {
        // apply() writes to disk in the background, but the in-memory preferences change at once,
        // so a later read in the same process sees the new token.
        getSharedPreferences("com.myfitapp.config", 0).edit().putString(PUSH_TOKEN_KEY, token).apply();
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();
        Intent intent = new Intent(this, ModuleLoaderActivity.class);
        // NEW_TASK is required because a service has no task of its own to start into. CLEAR_TOP
        // removes the activities above an existing ModuleLoaderActivity instead of stacking
        // another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(ModuleLoaderActivity.DEEP_LINK_PARCEL_KEY, data.get("appLink"));
        // The source type and id are attached only when the message carries a sourceType, which is
        // parsed as an int.
        if (data.get("sourceType") != null) {
            intent.putExtra("SOURCE_TYPE", Integer.parseInt(data.get("sourceType")));
            intent.putExtra("SOURCE_ID", data.get("sourceId"));
        }
        // The current time, cut to 32 bits, is both the notification id and the PendingIntent
        // request code, so each notification keeps its own intent and FLAG_UPDATE_CURRENT does not
        // overwrite an earlier notification's extras.
        int id = (int) System.currentTimeMillis();
        NotificationManager manager = getSystemService(NotificationManager.class);
        // Creating the channel on every message does no harm, because re-creating an existing
        // channel id does not reset the user's settings for it.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.push_channel_name),
                NotificationManager.IMPORTANCE_DEFAULT));
        manager.notify(id, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(data.get("title"))
                .setContentText(data.get("body"))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, id, intent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT))
                .build());
    }
}
