/*
 * Describes a GraphQL subscription for comments on one item: a builder collects the itemId
 * variable, the operation hands the fixed document and variables to the client, and parseData
 * wraps each pushed payload. Comment fields are read from the stored JSON on each accessor call.
 */
package com.amazonaws.amplify.generated.graphql;

import com.apollographql.apollo.api.Operation;

import org.json.JSONException;
import org.json.JSONObject;

/** Each comment added to one video item, as it is posted. */
public final class DidAddItemCommentSubscription implements Operation<DidAddItemCommentSubscription.Data> {

    /**
     * Asks for six fields of each comment; the accessors below read exactly these names.
     */
    public static final String OPERATION_DOCUMENT = "subscription DidAddItemComment($itemId: String!) {"
            + " didAddItemComment(itemId: $itemId) { id content createdTime userId ackId name }"
            + " }";

    private final JSONObject variables;

    private DidAddItemCommentSubscription(JSONObject variables) {
        this.variables = variables;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String queryDocument() {
        return OPERATION_DOCUMENT;
    }

    @Override
    public JSONObject variables() {
        return variables;
    }

    @Override
    public Data parseData(JSONObject data) {
        return new Data(data);
    }

    public static final class Builder {
        private final JSONObject variables = new JSONObject();

        /**
         * Android's JSONObject.put removes the key when the value is null.
         */
        public Builder itemId(String itemId) {
            try {
                variables.put("itemId", itemId);
            } catch (JSONException e) {
            }
            return this;
        }

        /**
         * The builder's JSON object is shared with the operation, so calling itemId after build
         * also changes the built operation.
         */
        public DidAddItemCommentSubscription build() {
            return new DidAddItemCommentSubscription(variables);
        }
    }

    public static class Data implements Operation.Data {
        private final DidAddItemComment didAddItemComment;

        Data(JSONObject json) {
            JSONObject comment = json.optJSONObject("didAddItemComment");
            // A payload without a didAddItemComment object makes the accessor return null.
            didAddItemComment = comment == null ? null : new DidAddItemComment(comment);
        }

        public DidAddItemComment didAddItemComment() {
            return didAddItemComment;
        }
    }

    public static class DidAddItemComment {
        private final JSONObject json;

        DidAddItemComment(JSONObject json) {
            this.json = json;
        }

        private String string(String name) {
            // A missing key or JSON null gives Java null, so a field never reads as the text
            // "null".
            return json.isNull(name) ? null : json.optString(name);
        }

        public String id() { return string("id"); }
        public String content() { return string("content"); }
        public String createdTime() { return string("createdTime"); }
        public String userId() { return string("userId"); }
        public String ackId() { return string("ackId"); }
        public String name() { return string("name"); }
    }
}
