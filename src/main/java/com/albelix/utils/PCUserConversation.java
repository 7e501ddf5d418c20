package com.albelix.utils;

import com.amazonaws.amplify.generated.graphql.GetUserConversationsQuery;

/**
 * One of the member's conversations as the server last sent it. AppSyncConversationMessageProvider
 * sends one on its userConversation subject for each conversation it has stored, so open screens
 * reload theirs from Realm.
 */
public class PCUserConversation {

    public final String conversationId;
    public final String userId;
    public final int unreadCount;

    public PCUserConversation(GetUserConversationsQuery.Item item) {
        conversationId = item.conversationId();
        userId = item.userId();
        unreadCount = item.unreadCount();
    }
}
