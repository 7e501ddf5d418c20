// Stand-in for the AWS AppSync Android SDK's AppSyncResponseFetchers (not served by Maven Central). The
// stand-in client keeps no cache, so NETWORK_ONLY is the only fetcher.
package com.amazonaws.mobileconnectors.appsync.fetcher;

import com.apollographql.apollo.fetcher.ResponseFetcher;

public final class AppSyncResponseFetchers {

    public static final ResponseFetcher NETWORK_ONLY = new ResponseFetcher() {
    };

    private AppSyncResponseFetchers() {
    }
}
