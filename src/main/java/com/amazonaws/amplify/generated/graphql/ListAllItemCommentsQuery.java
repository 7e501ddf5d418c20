/*
 * Builds the GraphQL request for the comments on one item, keyed by itemId, and parses the answer.
 * Here the answer is a bare array directly under listAllItemComments, with no items wrapper. Data
 * makes one ListAllItemComment per array element, and each reads its text fields from its own JSON
 * when asked.
 */
package com.amazonaws.amplify.generated.graphql;

import com.apollographql.apollo.api.Operation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The comments posted so far on one video item. */
public final class ListAllItemCommentsQuery implements Operation<ListAllItemCommentsQuery.Data> {

    public static final String QUERY_DOCUMENT = "query ListAllItemComments($itemId: String!) {"
            + " listAllItemComments(itemId: $itemId) { content createdTime userId ackId name }"
            + " }";

    private final JSONObject variables;

    private ListAllItemCommentsQuery(JSONObject variables) {
        this.variables = variables;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String queryDocument() {
        return QUERY_DOCUMENT;
    }

    @Override
    public JSONObject variables() {
        return variables;
    }

    @Override
    public Data parseData(JSONObject data) throws JSONException {
        return new Data(data);
    }

    public static final class Builder {
        private final JSONObject variables = new JSONObject();

        /**
         * The catch is there only because put declares JSONException; the builder is returned
         * either way so calls can chain.
         */
        public Builder itemId(String itemId) {
            try {
                variables.put("itemId", itemId);
            } catch (JSONException e) {
            }
            return this;
        }

        public ListAllItemCommentsQuery build() {
            return new ListAllItemCommentsQuery(variables);
        }
    }

    public static class Data implements Operation.Data {
        private final List<ListAllItemComment> listAllItemComments = new ArrayList<>();

        /**
         * An absent or non-array listAllItemComments yields an empty list, so no comments and a
         * missing field look the same to callers. An element that is not an object makes
         * getJSONObject throw.
         */
        Data(JSONObject json) throws JSONException {
            JSONArray list = json.optJSONArray("listAllItemComments");
            for (int i = 0; list != null && i < list.length(); i++) {
                listAllItemComments.add(new ListAllItemComment(list.getJSONObject(i)));
            }
        }

        public List<ListAllItemComment> listAllItemComments() {
            return listAllItemComments;
        }
    }

    public static class ListAllItemComment {
        private final JSONObject json;

        ListAllItemComment(JSONObject json) {
            this.json = json;
        }

        /**
         * Gives null for a field that is absent or JSON null and the value's text otherwise, so
         * every accessor below can return null.
         */
        private String string(String name) {
            return json.isNull(name) ? null : json.optString(name);
        }

        public String content() { return string("content"); }
        public String createdTime() { return string("createdTime"); }
        public String userId() { return string("userId"); }
        public String ackId() { return string("ackId"); }
        public String name() { return string("name"); }
    }
}
