// Stand-in for Apollo Android's com.apollographql.apollo.api.Response (bundled with the AWS AppSync
// Android SDK, not served by Maven Central): the data and the GraphQL errors of one answer.
package com.apollographql.apollo.api;

import java.util.List;

public class Response<T> {

    private final T data;
    private final List<Error> errors;

    public Response(T data, List<Error> errors) {
        this.data = data;
        this.errors = errors;
    }

    public T data() {
        return data;
    }

    public List<Error> errors() {
        return errors;
    }

    public boolean hasErrors() {
        return !errors.isEmpty();
    }

    /** The stand-in client keeps no cache: every answer comes from the network. */
    public boolean fromCache() {
        return false;
    }
}
