/*
 * Fetches the current member's conversations from AppSync, mirrors them into Realm and publishes
 * them through two subjects on one shared instance. restartSubscription checks the member and the
 * personal-communication switch, then queries the network only. On a good answer it stores the
 * items, recomputes the unread total and then emits each conversation. updateUnreadCount reads
 * only what Realm holds for the member, so it also runs when the query is skipped.
 */
package com.albelix.utils;

import android.util.Log;

import com.amazonaws.amplify.generated.graphql.GetUserConversationsQuery;
import com.amazonaws.mobileconnectors.appsync.AWSAppSyncClient;
import com.amazonaws.mobileconnectors.appsync.fetcher.AppSyncResponseFetchers;
import com.apollographql.apollo.GraphQLCall;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.exception.ApolloException;
import com.albelix.config.Config;
import com.albelix.modal.AppUser;
import com.albelix.myfitapplib.App;
import com.albelix.personalComm.PCMessage;

import io.reactivex.subjects.PublishSubject;
import io.realm.Realm;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Keeps the member's personal-communication conversations in Realm up to date and tells the app about
 * them: userConversation sends each conversation the server delivered, totalUnreadCount the sum of the
 * unread counts of the member's stored conversations (the home screen's badge).
 */
public class AppSyncConversationMessageProvider {

    private static AppSyncConversationMessageProvider instance;

    public final PublishSubject<PCUserConversation> userConversation = PublishSubject.create();
    public final PublishSubject<Integer> totalUnreadCount = PublishSubject.create();
    /**
     * Copy of the last value sent on totalUnreadCount, since a PublishSubject does not replay it
     * to subscribers that join later.
     */
    public int lastUpdatedTotalUnreadCount = 0;

    /**
     * synchronized so two threads calling at once cannot each create their own instance.
     */
    public static synchronized AppSyncConversationMessageProvider getInstance() {
        if (instance == null) {
            instance = new AppSyncConversationMessageProvider();
        }
        return instance;
    }

    public AWSAppSyncClient getAppSyncClient() {
        return AppSyncClientFactory.getInstance(App.instance());
    }

    /**
     * Called when the member or the personal-communication licence changed: fetches the current member's
     * conversations again, stores them and sends them on.
     */
    public void restartSubscription() {
        AppUser appUser = Config.getInstance().getCurrentUser();
        // Without a member id, or with personal communication off, no query is sent, but the badge
        // is still refreshed from Realm, so it falls to 0 when no member is signed in.
        if (appUser == null || appUser.getMemberId() == null || !Config.getInstance().isEnabledPersonalComm()) {
            updateUnreadCount();
            return;
        }
        GetUserConversationsQuery query = GetUserConversationsQuery.builder().userId(appUser.getMemberId()).build();
        // NETWORK_ONLY bypasses the AppSync cache, so each restart sees the server's current list.
        getAppSyncClient().query(query).responseFetcher(AppSyncResponseFetchers.NETWORK_ONLY)
                .enqueue(new GraphQLCall.Callback<GetUserConversationsQuery.Data>() {
                    @Override
                    public void onResponse(@Nonnull Response<GetUserConversationsQuery.Data> response) {
                        if (response.hasErrors() || response.data() == null || response.data().getUserConversations() == null) {
                            Log.e("AppSync", "getUserConversations failed: " + response.errors().size() + " errors");
                            return;
                        }
                        List<GetUserConversationsQuery.Item> items = response.data().getUserConversations().items();
                        // Storing before counting lets the total include the conversations just
                        // written; subscribers receive the new total before the individual
                        // conversations.
                        store(items);
                        updateUnreadCount();
                        for (GetUserConversationsQuery.Item item : items) {
                            userConversation.onNext(new PCUserConversation(item));
                        }
                    }

                    @Override
                    public void onFailure(@Nonnull ApolloException e) {
                        Log.e("AppSync", "getUserConversations failed", e);
                    }
                });
    }

    /** Stores the conversations the server sent; a deleted one goes, with its messages. */
    private void store(List<GetUserConversationsQuery.Item> items) {
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.executeTransaction(r -> {
                for (GetUserConversationsQuery.Item item : items) {
                    PCConversation conversation = new PCConversation(item);
                    if (!conversation.realmGet$isDeleted()) {
                        r.copyToRealmOrUpdate(conversation);
                    } else {
                        // A deleted conversation is not stored; the conversation and every message
                        // with its conversationId are removed in the same transaction.
                        r.where(PCConversation.class).equalTo("conversationId", item.conversationId()).findAll().deleteAllFromRealm();
                        r.where(PCMessage.class).equalTo("conversationId", item.conversationId()).findAll().deleteAllFromRealm();
                    }
                }
            });
        } finally {
            // Closing in finally releases this Realm instance even when the transaction throws and
            // rolls back.
            realm.close();
        }
    }

    /** Sums the unread counts of the current member's stored conversations and sends the total. */
    public void updateUnreadCount() {
        int count = 0;
        AppUser appUser = Config.getInstance().getCurrentUser();
        if (appUser != null && appUser.getMemberId() != null) {
            Realm realm = Realm.getDefaultInstance();
            try {
                // Only conversations whose userId is the member id count: two conversations with 3
                // and 2 unread give a total of 5.
                for (PCConversation conversation : realm.where(PCConversation.class)
                        .equalTo("userId", appUser.getMemberId()).findAll()) {
                    count += conversation.realmGet$unreadCount();
                }
            } finally {
                realm.close();
            }
        }
        lastUpdatedTotalUnreadCount = count;
        totalUnreadCount.onNext(count);
    }
}
