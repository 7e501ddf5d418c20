// Stand-in for the AWS AppSync Android SDK's AppSyncQueryCall (not served by Maven Central): one query or
// mutation, POSTed by okhttp as {"query", "variables"}; the callback runs on okhttp's background thread.
package com.amazonaws.mobileconnectors.appsync;

import com.apollographql.apollo.GraphQLCall;
import com.apollographql.apollo.api.Error;
import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.exception.ApolloException;
import com.apollographql.apollo.exception.ApolloNetworkException;
import com.apollographql.apollo.fetcher.ResponseFetcher;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppSyncQueryCall<D extends Operation.Data> implements GraphQLCall<D> {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final OkHttpClient httpClient;
    private final String serverUrl;
    private final Operation<D> operation;

    AppSyncQueryCall(OkHttpClient httpClient, String serverUrl, Operation<D> operation) {
        this.httpClient = httpClient;
        this.serverUrl = serverUrl;
        this.operation = operation;
    }

    /** No cache here: every fetcher reads from the network. */
    public AppSyncQueryCall<D> responseFetcher(ResponseFetcher fetcher) {
        return this;
    }

    @Override
    public void enqueue(final GraphQLCall.Callback<D> callback) {
        Request request;
        try {
            JSONObject body = new JSONObject();
            body.put("query", operation.queryDocument());
            body.put("variables", operation.variables());
            request = new Request.Builder()
                    .url(serverUrl)
                    .post(RequestBody.create(JSON, body.toString()))
                    .build();
        } catch (JSONException | IllegalArgumentException | NullPointerException e) {
            callback.onFailure(new ApolloException("Cannot build the request to " + serverUrl, e));
            return;
        }
        httpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onNetworkError(new ApolloNetworkException("Failed to execute http call", e));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response httpResponse) {
                Response<D> response;
                try (ResponseBody body = httpResponse.body()) {
                    if (!httpResponse.isSuccessful()) {
                        callback.onFailure(new ApolloException("HTTP " + httpResponse.code() + " " + httpResponse.message()));
                        return;
                    }
                    response = parse(operation, new JSONObject(body.string()));
                } catch (IOException | JSONException e) {
                    callback.onFailure(new ApolloException("Failed to parse http response", e));
                    return;
                }
                callback.onResponse(response);
            }
        });
    }

    /** Reads a GraphQL answer: {"data": {...} or null, "errors": [{"message"}]}. */
    static <D extends Operation.Data> Response<D> parse(Operation<D> operation, JSONObject answer) throws JSONException {
        JSONObject data = answer.optJSONObject("data");
        List<Error> errors = new ArrayList<>();
        JSONArray list = answer.optJSONArray("errors");
        for (int i = 0; list != null && i < list.length(); i++) {
            errors.add(new Error(list.getJSONObject(i).optString("message")));
        }
        return new Response<>(data == null ? null : operation.parseData(data), errors);
    }
}
