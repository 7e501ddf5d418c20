/*
 * Builds the GraphQL request for one conversation's messages and turns the answer into a list of
 * message items. The caller sets conversationId and userId on a Builder and calls build. The
 * operation hands over its fixed document and those variables. parseData then wraps the returned
 * JSON in Data, which reads the items array once. Each Item keeps its JSON object and reads a
 * field only when asked.
 */
package com.amazonaws.amplify.generated.graphql;

import com.apollographql.apollo.api.Operation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The messages of one of the member's conversations; messageParts is a JSON array as text. */
public final class GetConversationMessagesQuery implements Operation<GetConversationMessagesQuery.Data> {

    public static final String QUERY_DOCUMENT = "query GetConversationMessages($conversationId: String!, $userId: String!) {"
            + " getConversationMessages(conversationId: $conversationId, userId: $userId) {"
            + " items { id conversationId createdTime messageParts }"
            + " } }";

    private final JSONObject variables;

    private GetConversationMessagesQuery(JSONObject variables) {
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
        /**
         * build hands this same JSONObject to the query, so setter calls made on the builder after
         * build also change that query's variables.
         */
        private final JSONObject variables = new JSONObject();

        /**
         * put declares JSONException, so the call is wrapped to keep every setter a one-line
         * fluent call that returns the builder.
         */
        private Builder put(String name, Object value) {
            try {
                variables.put(name, value);
            } catch (JSONException e) {
            }
            return this;
        }

        public Builder conversationId(String conversationId) { return put("conversationId", conversationId); }
        public Builder userId(String userId) { return put("userId", userId); }

        public GetConversationMessagesQuery build() {
            return new GetConversationMessagesQuery(variables);
        }
    }

    public static class Data implements Operation.Data {
        private final List<Item> items = new ArrayList<>();

        /**
         * A missing or non-object getConversationMessages, or a missing items array, leaves the
         * list empty. An element of items that is not an object makes getJSONObject throw, and
         * parseData passes that on. For example {"getConversationMessages":{"items":[{},{}]}}
         * gives two Items.
         */
        Data(JSONObject json) throws JSONException {
            JSONObject result = json.optJSONObject("getConversationMessages");
            JSONArray list = result == null ? null : result.optJSONArray("items");
            for (int i = 0; list != null && i < list.length(); i++) {
                items.add(new Item(list.getJSONObject(i)));
            }
        }

        public List<Item> items() {
            return items;
        }
    }

    public static class Item {
        private final JSONObject json;

        Item(JSONObject json) {
            this.json = json;
        }

        public String id() { return json.optString("id"); }
        public String conversationId() { return json.optString("conversationId"); }
        /**
         * id and conversationId give an empty string when the field is absent, but createdTime
         * gives null for both an absent and a JSON-null value.
         */
        public String createdTime() { return json.isNull("createdTime") ? null : json.optString("createdTime"); }
        /**
         * An absent messageParts comes back as the text "[]", so a caller that parses it as a JSON
         * array gets an empty array.
         */
        public String messageParts() { return json.optString("messageParts", "[]"); }
    }
}
