// Stand-in for Apollo Android's com.apollographql.apollo.fetcher.ResponseFetcher (bundled with the AWS
// AppSync Android SDK, not served by Maven Central): where a query's answer comes from. The stand-in
// client keeps no cache, so the only fetcher it has reads from the network
// (AppSyncResponseFetchers.NETWORK_ONLY).
package com.apollographql.apollo.fetcher;

public interface ResponseFetcher {
}
