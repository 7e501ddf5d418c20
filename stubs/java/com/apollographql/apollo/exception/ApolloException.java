// Stand-in for Apollo Android's com.apollographql.apollo.exception.ApolloException (bundled with the AWS
// AppSync Android SDK, not served by Maven Central): why a GraphQL call failed.
package com.apollographql.apollo.exception;

public class ApolloException extends Exception {

    public ApolloException(String message) {
        super(message);
    }

    public ApolloException(String message, Throwable cause) {
        super(message, cause);
    }
}
