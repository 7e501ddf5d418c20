// Stand-in for Apollo Android's com.apollographql.apollo.exception.ApolloNetworkException (bundled with
// the AWS AppSync Android SDK, not served by Maven Central): the server could not be reached.
package com.apollographql.apollo.exception;

public class ApolloNetworkException extends ApolloException {

    public ApolloNetworkException(String message, Throwable cause) {
        super(message, cause);
    }
}
