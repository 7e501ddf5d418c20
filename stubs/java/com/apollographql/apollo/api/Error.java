// Stand-in for Apollo Android's com.apollographql.apollo.api.Error (bundled with the AWS AppSync Android
// SDK, not served by Maven Central): one entry of the "errors" list of a GraphQL answer.
package com.apollographql.apollo.api;

public class Error {

    private final String message;

    public Error(String message) {
        this.message = message;
    }

    public String message() {
        return message;
    }
}
