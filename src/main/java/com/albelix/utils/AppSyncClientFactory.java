package com.albelix.utils;

import android.content.Context;

import com.amazonaws.mobileconnectors.appsync.AWSAppSyncClient;
import com.albelix.config.Config;

/**
 * The app's one AppSync client. Its GraphQL endpoint is "/graphql" under the SL base URL; the client
 * is built again when that URL changes (a new configuration).
 */
public class AppSyncClientFactory {

    private static AWSAppSyncClient client;
    private static String clientUrl;

    public static synchronized AWSAppSyncClient getInstance(Context context) {
        String url = Config.getSlPrivateUrl() + "/graphql";
        if (client == null || !url.equals(clientUrl)) {
            client = AWSAppSyncClient.builder().serverUrl(url).build();
            clientUrl = url;
        }
        return client;
    }
}
