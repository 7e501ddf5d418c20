/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (no push service here, and no
 * registry the build reaches serves it): a plain Service whose callbacks the push service would call.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
