// Stand-in for the AWS AppSync Android SDK's AppSyncSubscriptionCall (not served by Maven Central). The
// real one keeps an MQTT/WebSocket channel open to AppSync; there is none here, so a subscription that
// has been executed delivers nothing until told: the stand-in's own static deliver(...) (no such method in
// the SDK) hands a "data" object to every running subscription of the given operation class.
package com.amazonaws.mobileconnectors.appsync;

import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.exception.ApolloException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AppSyncSubscriptionCall<D extends Operation.Data> {

    private static final List<AppSyncSubscriptionCall<?>> RUNNING = new CopyOnWriteArrayList<>();

    private final Operation<D> subscription;
    private Callback<D> callback;

    AppSyncSubscriptionCall(Operation<D> subscription) {
        this.subscription = subscription;
    }

    public void execute(Callback<D> callback) {
        this.callback = callback;
        RUNNING.add(this);
    }

    public void cancel() {
        RUNNING.remove(this);
    }

    /** Delivers data to the running subscriptions of that operation class, on the calling thread. */
    public static void deliver(Class<? extends Operation<?>> operationClass, JSONObject data) {
        for (AppSyncSubscriptionCall<?> call : RUNNING) {
            if (operationClass.isInstance(call.subscription)) {
                call.deliver(data);
            }
        }
    }

    private void deliver(JSONObject data) {
        try {
            callback.onResponse(AppSyncQueryCall.parse(subscription, new JSONObject().put("data", data)));
        } catch (JSONException e) {
            callback.onFailure(new ApolloException("Failed to parse subscription data", e));
        }
    }

    public interface Callback<T> {

        void onResponse(com.apollographql.apollo.api.Response<T> response);

        void onFailure(ApolloException e);

        void onCompleted();
    }
}
