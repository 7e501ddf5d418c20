/*
 * Caches one of a member's conversations in Realm, filled field by field from a
 * GetUserConversationsQuery item. The static update changes only the notification flag of a stored
 * conversation, inside a write transaction, matching both conversation and user id. Parceler
 * serialises the fields directly, so instances can also be passed between screens.
 */
package com.albelix.utils;

import com.amazonaws.amplify.generated.graphql.GetUserConversationsQuery;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.parceler.Parcel;

/**
 * A personal-communication conversation of one member, cached in Realm from GetUserConversationsQuery:
 * what the conversation list shows, the member's notification switch and unread count.
 */
@Parcel(value = Parcel.Serialization.FIELD, analyze = {PCConversation.class})
public class PCConversation extends RealmObject {

    // Primary key, so Realm holds at most one conversation per id.
    @PrimaryKey
    String conversationId;
    String userId;
    String name;
    String description;
    String displayPictureUrl;
    boolean notificationStatus;
    boolean isDeleted;
    int unreadCount;

    public PCConversation() {
    }

    public PCConversation(GetUserConversationsQuery.Item item) {
        conversationId = item.conversationId();
        userId = item.userId();
        name = item.name();
        description = item.description();
        displayPictureUrl = item.displayPictureUrl();
        notificationStatus = item.notificationStatus();
        isDeleted = item.isDeleted();
        unreadCount = item.unreadCount();
    }

    /** Stores a notification status the server has accepted for the member's conversation. */
    public static void update(String conversationId, String userId, boolean notificationStatus) {
        // Opens a Realm for the calling thread; the finally block closes it even when the
        // transaction throws.
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.executeTransaction(r -> {
                // Both ids must match, so a conversation cached for another user is left
                // untouched.
                PCConversation conversation = r.where(PCConversation.class)
                        .equalTo("conversationId", conversationId)
                        .equalTo("userId", userId)
                        .findFirst();
                // No matching row leaves Realm unchanged; nothing is created here.
                if (conversation != null) {
                    // The change is committed when the lambda returns normally; an exception rolls
                    // the transaction back.
                    conversation.realmSet$notificationStatus(notificationStatus);
                }
            });
        } finally {
            realm.close();
        }
    }

    public String realmGet$conversationId() {
        return conversationId;
    }

    public String realmGet$name() {
        return name;
    }

    public String realmGet$description() {
        return description;
    }

    public String realmGet$displayPictureUrl() {
        return displayPictureUrl;
    }

    public boolean realmGet$notificationStatus() {
        return notificationStatus;
    }

    public void realmSet$notificationStatus(boolean notificationStatus) {
        this.notificationStatus = notificationStatus;
    }

    public boolean realmGet$isDeleted() {
        return isDeleted;
    }

    public int realmGet$unreadCount() {
        return unreadCount;
    }
}
