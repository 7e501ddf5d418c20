// Stand-in for Apollo Android's com.apollographql.apollo.api.Operation (bundled with the AWS AppSync
// Android SDK, not served by Maven Central): a GraphQL operation as generated code describes it, its
// document, its variables, and how to read the "data" object of the answer.
package com.apollographql.apollo.api;

import org.json.JSONException;
import org.json.JSONObject;

public interface Operation<D extends Operation.Data> {

    String queryDocument();

    JSONObject variables();

    D parseData(JSONObject data) throws JSONException;

    interface Data {
    }
}
