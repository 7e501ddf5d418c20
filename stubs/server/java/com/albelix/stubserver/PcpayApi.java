package com.albelix.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Personal communication and the paywall, seeded from pcpay.json:
 * - the account's conversations (templates with their messages), which user/{id}/conversations copies
 *   to the member when missing, and the GraphQL endpoint (SL url/graphql) answering the member's
 *   conversations, a conversation's messages and the notification switch;
 * - the paywall page (/paywall) offering the seed's plans, the subscriptions created for a plan and
 *   the store transactions reported for them.
 */
class PcpayApi {

    private final StubServer server;
    private final List<JSONObject> templates = new ArrayList<>();
    //the member's conversations by member id, then conversation id
    private final Map<String, Map<String, JSONObject>> memberConversations = new HashMap<>();
    private final JSONArray plans;
    private final Map<String, JSONObject> subscriptions = new LinkedHashMap<>();
    //the video library's comments by video id (shop.json)
    private final JSONObject itemComments;

    PcpayApi(StubServer server) throws java.io.IOException, JSONException {
        this.server = server;
        JSONObject seed = server.seed("pcpay");
        JSONArray list = seed.getJSONArray("conversations");
        for (int i = 0; i < list.length(); i++) templates.add(list.getJSONObject(i));
        JSONObject members = seed.getJSONObject("memberConversations");
        for (java.util.Iterator<String> ids = members.keys(); ids.hasNext(); ) {
            String memberId = ids.next();
            JSONArray own = members.getJSONArray(memberId);
            for (int i = 0; i < own.length(); i++) conversationsOf(memberId).put(own.getJSONObject(i).getString("conversationId"), own.getJSONObject(i));
        }
        plans = seed.getJSONArray("plans");
        itemComments = server.seed("shop").getJSONObject("comments");
        server.route("POST", "/sl/user/([^/]+)/conversations", this::createMissing);
        server.route("POST", "/sl/graphql", this::graphql);
        server.route("GET", "/paywall", req -> new StubServer.Reply(200, "text/html; charset=utf-8",
                StubServer.resource("pages/paywall.html").replace("${url}", server.url()).replace("${plans}", plans.toString())));
        server.route("POST", "/sl/iap/subscription", this::createSubscription);
        server.route("GET", "/sl/iap/subscription/([^/]+)", req -> subscriptions.containsKey(req.path(1))
                ? subscriptions.get(req.path(1)) : notFound(req.path(1)));
        server.route("POST", "/sl/iap/subscription/([^/]+)/transaction", this::transaction);
    }

    private Map<String, JSONObject> conversationsOf(String memberId) {
        return memberConversations.computeIfAbsent(memberId, id -> new LinkedHashMap<>());
    }

    private Object createMissing(StubServer.Req req) throws JSONException {
        String memberId = req.path(1);
        if (!server.clubs.members.containsKey(memberId)) return SlApi.notLoggedIn();
        Map<String, JSONObject> own = conversationsOf(memberId);
        JSONArray created = new JSONArray();
        for (JSONObject template : templates) {
            String id = template.getString("conversationId") + "-" + memberId;
            if (!template.getString("accountId").equals(req.body.optString("accountId")) || own.containsKey(id)) continue;
            JSONObject conversation = new JSONObject().put("conversationId", id).put("userId", memberId)
                    .put("name", template.getString("name")).put("description", template.getString("description"))
                    .put("displayPictureUrl", template.getString("displayPictureUrl")).put("notificationStatus", true)
                    .put("isDeleted", false).put("unreadCount", template.getJSONArray("messages").length());
            own.put(id, conversation);
            created.put(conversation);
        }
        return new JSONObject().put("created", created);
    }

    /** The GraphQL operations of the app, told apart by the field the document asks for. */
    private Object graphql(StubServer.Req req) throws JSONException {
        String document = req.body.optString("query");
        JSONObject variables = req.body.optJSONObject("variables");
        if (variables == null) variables = new JSONObject();
        Map<String, JSONObject> own = conversationsOf(variables.optString("userId"));
        if (document.contains("getUserConversations(")) {
            return data("getUserConversations", new JSONObject().put("items", new JSONArray(own.values())));
        }
        if (document.contains("listAllItemComments(")) {
            JSONArray comments = itemComments.optJSONArray(variables.optString("itemId"));
            return data("listAllItemComments", comments != null ? comments : new JSONArray());
        }
        JSONObject conversation = own.get(variables.optString("conversationId"));
        if (conversation == null) return graphqlError("No conversation " + variables.optString("conversationId"));
        if (document.contains("updateConversationNotificationStatus(")) {
            conversation.put("notificationStatus", variables.getBoolean("status"));
            return data("updateConversationNotificationStatus", conversation);
        }
        if (document.contains("getConversationMessages(")) {
            JSONArray items = new JSONArray();
            for (JSONObject template : templates) {
                if (!conversation.getString("conversationId").startsWith(template.getString("conversationId") + "-")) continue;
                JSONArray messages = template.getJSONArray("messages");
                for (int i = 0; i < messages.length(); i++) {
                    JSONObject message = messages.getJSONObject(i);
                    items.put(new JSONObject().put("id", message.getString("id")).put("conversationId", conversation.getString("conversationId"))
                            .put("createdTime", message.getString("createdTime")).put("messageParts", message.getJSONArray("messageParts").toString()));
                }
            }
            return data("getConversationMessages", new JSONObject().put("items", items));
        }
        return graphqlError("Unknown operation");
    }

    private static JSONObject data(String field, Object value) throws JSONException {
        return new JSONObject().put("data", new JSONObject().put(field, value));
    }

    private static JSONObject graphqlError(String message) throws JSONException {
        return new JSONObject().put("data", JSONObject.NULL).put("errors", new JSONArray().put(new JSONObject().put("message", message)));
    }

    private Object createSubscription(StubServer.Req req) throws JSONException {
        String memberId = req.header("userid");
        if (memberId == null || !server.clubs.members.containsKey(memberId)) return SlApi.notLoggedIn();
        for (int i = 0; i < plans.length(); i++) {
            JSONObject plan = plans.getJSONObject(i);
            if (plan.getString("productId").equals(req.body.optString("productId"))
                    && plan.getString("methodId").equals(req.body.optString("methodId"))) {
                String id = "sub-" + (subscriptions.size() + 1);
                JSONObject subscription = new JSONObject(plan.toString()).put("id", id).put("userId", memberId)
                        .put("provider", req.body.optString("provider")).put("status", "created");
                subscriptions.put(id, subscription);
                return subscription;
            }
        }
        return SlApi.error(400, "UNKNOWN_PLAN", "Plan not available", "This plan cannot be bought.");
    }

    private Object transaction(StubServer.Req req) throws JSONException {
        JSONObject subscription = subscriptions.get(req.path(1));
        if (subscription == null) return notFound(req.path(1));
        JSONObject details = req.body.optJSONObject("providerDetails");
        if (!"success".equals(req.body.optString("transactionStatus")) || details == null
                || !subscription.getString("productId").equals(details.optString("productIdentifier"))) {
            return SlApi.error(400, "INVALID_TRANSACTION", "Purchase not confirmed", "The store purchase does not match this subscription.");
        }
        subscription.put("status", "active").put("transaction", details);
        return subscription;
    }

    private static Object notFound(String id) throws JSONException {
        return SlApi.error(404, "NOT_FOUND", "Unknown subscription", "No subscription " + id + ".");
    }
}
