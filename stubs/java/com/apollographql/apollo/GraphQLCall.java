// Stand-in for Apollo Android's com.apollographql.apollo.GraphQLCall (the GraphQL runtime bundled with
// the AWS AppSync Android SDK, which Maven Central does not serve): a call that sends one operation and
// reports its answer to a Callback, on a background thread.
package com.apollographql.apollo;

import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.exception.ApolloException;
import com.apollographql.apollo.exception.ApolloNetworkException;

public interface GraphQLCall<T> {

    void enqueue(Callback<T> callback);

    abstract class Callback<T> {

        /** The server answered; the response may still carry GraphQL errors. */
        public abstract void onResponse(Response<T> response);

        /** The call failed: an HTTP error status, or an answer that could not be read. */
        public abstract void onFailure(ApolloException e);

        /** The server could not be reached. Reported only here, not to onFailure. */
        public void onNetworkError(ApolloNetworkException e) {
        }
    }
}
