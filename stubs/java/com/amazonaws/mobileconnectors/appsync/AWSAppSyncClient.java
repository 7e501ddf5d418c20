// Stand-in for the AWS AppSync Android SDK's AWSAppSyncClient (com.amazonaws:aws-android-sdk-appsync is
// not served by Maven Central, and the real client needs an AppSync endpoint with Cognito sign-in). It
// sends each query and mutation as a plain GraphQL-over-HTTP POST, {"query": <document>, "variables":
// {...}}, to the server URL it was built with (the stand-in server), and reads {"data", "errors"} back.
// Subscriptions get no push channel: see AppSyncSubscriptionCall.
package com.amazonaws.mobileconnectors.appsync;

import com.apollographql.apollo.GraphQLCall;
import com.apollographql.apollo.api.Operation;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class AWSAppSyncClient {

    private final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();
    private final String serverUrl;

    private AWSAppSyncClient(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public static Builder builder() {
        return new Builder();
    }

    public <D extends Operation.Data> AppSyncQueryCall<D> query(Operation<D> query) {
        return new AppSyncQueryCall<>(httpClient, serverUrl, query);
    }

    public <D extends Operation.Data> GraphQLCall<D> mutate(Operation<D> mutation) {
        return new AppSyncQueryCall<>(httpClient, serverUrl, mutation);
    }

    public <D extends Operation.Data> AppSyncSubscriptionCall<D> subscribe(Operation<D> subscription) {
        return new AppSyncSubscriptionCall<>(subscription);
    }

    public static class Builder {

        private String serverUrl;

        public Builder serverUrl(String serverUrl) {
            this.serverUrl = serverUrl;
            return this;
        }

        public AWSAppSyncClient build() {
            return new AWSAppSyncClient(serverUrl);
        }
    }
}
