/*
 * Builds the GraphQL mutation that sets one conversation's notification status for a user. The
 * builder collects conversationId, userId and the boolean status, and build hands that object to
 * the operation. The mutation selects three fields, but parseData ignores the returned JSON and
 * always answers with a new empty Data.
 */
package com.amazonaws.amplify.generated.graphql;

import com.apollographql.apollo.api.Operation;

import org.json.JSONException;
import org.json.JSONObject;

/** Switches the member's notifications for one conversation on or off. */
public final class UpdateConversationNotificationStatusMutation implements Operation<UpdateConversationNotificationStatusMutation.Data> {

    public static final String OPERATION_DOCUMENT = "mutation UpdateConversationNotificationStatus($conversationId: String!, $userId: String!, $status: Boolean!) {"
            + " updateConversationNotificationStatus(conversationId: $conversationId, userId: $userId, status: $status) {"
            + " conversationId userId notificationStatus"
            + " } }";

    private final JSONObject variables;

    private UpdateConversationNotificationStatusMutation(JSONObject variables) {
        this.variables = variables;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * The interface method is named for queries, but here it returns the mutation document.
     */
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
        return new Data();
    }

    public static final class Builder {
        private final JSONObject variables = new JSONObject();

        private Builder put(String name, Object value) {
            try {
                variables.put(name, value);
            } catch (JSONException e) {
            }
            return this;
        }

        public Builder conversationId(String conversationId) { return put("conversationId", conversationId); }
        public Builder userId(String userId) { return put("userId", userId); }
        /**
         * The boolean is stored as a JSON boolean, matching the Boolean! type declared for
         * $status.
         */
        public Builder status(boolean status) { return put("status", status); }

        public UpdateConversationNotificationStatusMutation build() {
            return new UpdateConversationNotificationStatusMutation(variables);
        }
    }

    /** The caller reads nothing from the answer but its presence. */
    public static class Data implements Operation.Data {
    }
}
