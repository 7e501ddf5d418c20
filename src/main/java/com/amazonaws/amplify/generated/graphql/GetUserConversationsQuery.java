/*
 * Builds the GraphQL request for a user's conversations and parses the answer in two levels. Data
 * holds the getUserConversations object, or null when the answer lacks it, and that object holds
 * the list of conversation Items. Each Item keeps its JSON and converts a field on each call. Text
 * fields go through one null-aware helper, and the flags and unread count fall back to false or
 * zero.
 */
package com.amazonaws.amplify.generated.graphql;

import com.apollographql.apollo.api.Operation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The member's personal-communication conversations. */
public final class GetUserConversationsQuery implements Operation<GetUserConversationsQuery.Data> {

    public static final String QUERY_DOCUMENT = "query GetUserConversations($userId: String!) {"
            + " getUserConversations(userId: $userId) {"
            + " items { conversationId userId name description displayPictureUrl notificationStatus isDeleted unreadCount }"
            + " } }";

    private final JSONObject variables;

    private GetUserConversationsQuery(JSONObject variables) {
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
         * build passes this object itself to the query, so setting userId again after build
         * changes the built query too.
         */
        private final JSONObject variables = new JSONObject();

        public Builder userId(String userId) {
            try {
                variables.put("userId", userId);
            } catch (JSONException e) {
            }
            return this;
        }

        public GetUserConversationsQuery build() {
            return new GetUserConversationsQuery(variables);
        }
    }

    public static class Data implements Operation.Data {
        private final GetUserConversations getUserConversations;

        /**
         * Data keeps null rather than an empty wrapper when getUserConversations is missing or not
         * an object, so callers must check getUserConversations() before reading items.
         */
        Data(JSONObject json) throws JSONException {
            JSONObject result = json.optJSONObject("getUserConversations");
            getUserConversations = result == null ? null : new GetUserConversations(result);
        }

        public GetUserConversations getUserConversations() {
            return getUserConversations;
        }
    }

    public static class GetUserConversations {
        private final List<Item> items = new ArrayList<>();

        /**
         * A missing items array gives an empty list, while an element that is not an object makes
         * getJSONObject throw out of parseData.
         */
        GetUserConversations(JSONObject json) throws JSONException {
            JSONArray list = json.optJSONArray("items");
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

        /**
         * Gives null when the field is absent or JSON null, and its value as text otherwise; e.g.
         * {"name":null} gives null and {"name":"Run club"} gives "Run club".
         */
        private String string(String name) {
            return json.isNull(name) ? null : json.optString(name);
        }

        public String conversationId() { return string("conversationId"); }
        public String userId() { return string("userId"); }
        public String name() { return string("name"); }
        public String description() { return string("description"); }
        public String displayPictureUrl() { return string("displayPictureUrl"); }
        /**
         * A missing flag reads as false and a missing unreadCount as 0, so such an item looks like
         * a conversation with notifications off and nothing unread.
         */
        public boolean notificationStatus() { return json.optBoolean("notificationStatus"); }
        public boolean isDeleted() { return json.optBoolean("isDeleted"); }
        public int unreadCount() { return json.optInt("unreadCount"); }
    }
}
