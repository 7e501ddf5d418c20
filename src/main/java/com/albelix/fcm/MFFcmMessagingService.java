package com.albelix.fcm;

import com.albelix.myfitapplib.App;

/**
 * Push messages: the device's push registration token.
 */
public class MFFcmMessagingService {

    private static final String PUSH_TOKEN_KEY = "PUSH_REGISTRATION_ID";

    public static String getPushRegistrationId() {
        return App.instance().getSharedPreferences("com.myfitapp.config", 0).getString(PUSH_TOKEN_KEY, "");
    }
}
