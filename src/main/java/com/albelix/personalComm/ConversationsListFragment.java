/*
 * Shows the signed-in member's conversations in a pull-to-refresh list, read from a local Realm
 * store that is refreshed by a GraphQL query sent through AppSync. onStart clears conversation
 * notifications, subscribes to the shared conversation stream so each emission re-reads the store,
 * and calls loadConversation. loadConversation fires CreateMissingConversations when a user and
 * club are known, and then reads the store and issues a network-only query. The query callback
 * writes or deletes conversations and their messages in one Realm transaction, then re-reads the
 * store without querying again. Failures are logged as events and shown as a toast when rows
 * exist, or in the flash message when the list is empty.
 */
package com.albelix.personalComm;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.amazonaws.amplify.generated.graphql.GetUserConversationsQuery;
import com.amazonaws.mobileconnectors.appsync.AWSAppSyncClient;
import com.amazonaws.mobileconnectors.appsync.fetcher.AppSyncResponseFetchers;
import com.apollographql.apollo.GraphQLCall;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.exception.ApolloException;
import com.apollographql.apollo.exception.ApolloNetworkException;
import com.apollographql.apollo.fetcher.ResponseFetcher;
import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.config.Club;
import com.albelix.config.Config;
import com.albelix.login.CreateMissingConversations;
import com.albelix.modal.AppUser;
import com.albelix.myfitapplib.App;
import com.albelix.tdcleisure.R;
import com.albelix.utils.AppSyncClientFactory;
import com.albelix.utils.AppSyncConversationMessageProvider;
import com.albelix.utils.BaseFragment;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.PCConversation;
import com.albelix.utils.PCUserConversation;
import com.albelix.utils.SourceInfo;
import com.albelix.utils.Utils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.ArrayList;

import javax.annotation.Nonnull;

public class ConversationsListFragment extends BaseFragment{

    RecyclerView recyclerView;
    ConversationsListAdapter adapter;
    /**
     * Rows handed to the adapter. Each completed store read clears it and refills it with entries
     * not marked deleted, and showError uses its size to choose between a toast and the flash
     * message.
     */
    public ArrayList<PCConversation> list = new ArrayList<>();
    private FlashMessage flashMessage;
    private SourceInfo sourceInfo;

    /**
     * Holds the conversation-stream subscription made in onStart, so onStop can drop it and the
     * callback cannot re-read the store while the fragment is stopped.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Makes only the first completed store read scroll the list to the top, so later refreshes
     * keep the user's scroll position.
     */
    private Boolean isFirstLoad = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.mf_conversation_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateActionBar();
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setBackgroundColor(Color.WHITE);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        ((LinearLayoutManager) mLayoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);

        adapter = new ConversationsListAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        // The adapter gets this same list instance; every later store read mutates it and passes
        // it in again.
        adapter.setData(list);

        swipeRefreshLayout = view.findViewById(R.id.swipe_container);
        updateRefreshColor(swipeRefreshLayout);

        // Pull-to-refresh runs the full load path, including CreateMissingConversations when a
        // user and club are available.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadConversation();
            }
        });

        flashMessage = view.findViewById(R.id.flash_message);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, before the stream subscription and the load, so notifications for
        // conversations are cleared whenever the list becomes visible.
        Config.getInstance().clearAllConversationNotification();
        NotificationManager manager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(237);
        // Each emission re-reads only the local store (false means no extra query), so stream
        // updates never trigger another network request. Errors are logged before reaching the
        // subscriber.
        Disposable disposable = AppSyncConversationMessageProvider
                .getInstance()
                .userConversation
                .doOnError(throwable -> Log.e("RX", "Throwable " + throwable.getMessage()))
                .subscribe(conversation -> {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fetchFromLocalDb(false);
                        }
                    });
                });
        compositeDisposable.add(disposable);
        loadConversation();

    }

    @Override
    public void onStop() {
        // clear disposes the subscription but keeps the container usable, so the next onStart can
        // add a new one; dispose would make later additions get disposed at once.
        compositeDisposable.clear();
        super.onStop();

    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        setTitle(getString(R.string.conversation_list_title));
    }

    /**
     * Logs a failure event carrying the title and description, then picks how to show it. If rows
     * are already listed, only the title appears in a centered toast. On an empty list, the flash
     * message shows both texts and a retry button. Retry hides the message and sends a
     * network-only query directly, skipping CreateMissingConversations and the immediate store
     * read.
     */
    private void showError(String title, String description) {
        MFResponseError error = new MFResponseError();
        error.setTitle(title);
        error.setDescription(description);

        KinesisEventLog eventLog = getEventLogger();
        eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.PC_CONVERSATION_LIST_FAILURE.getValue());
        eventLog.setApiError(error);
        eventLog.save();
        eventLog.submit();
        if(list.size() > 0){
            Toast toast = Toast.makeText(App.instance().getApplicationContext(), title, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }else{
            flashMessage.setTitleText(title);
            flashMessage.setSubTitleText(description);
            flashMessage.setReTryButtonText(getString(R.string.re_try));
            flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                @Override
                public void onClicked(FlashMessage flashMessage) {
                    ConversationsListFragment.this.flashMessage.hide(true);
                    fetchData(AppSyncResponseFetchers.NETWORK_ONLY);
                }
            });
            flashMessage.present();
        }
    }

    /**
     * Turns the spinner on and chooses a path. With both a user and an active club it goes through
     * createConversations; otherwise it reads the store at once. Both paths end in
     * fetchFromLocalDb(true), which also queries the network. The user here comes from
     * AppUser.getMFUserForCurrentAccount, while the store read and the query use Config's current
     * user.
     */
    public void loadConversation(){
        swipeRefreshLayout.setRefreshing(true);
        AppUser appUser = AppUser.getMFUserForCurrentAccount();
        Club club = Config.getInstance().getActiveClub();
        if(appUser != null &&  club != null){
            createConversations(club.getAccountId(),appUser.getMemberId());
        }else{
            fetchFromLocalDb();
        }
    }

    private void fetchFromLocalDb(){
        fetchFromLocalDb(true);
    }

    /**
     * Starts an asynchronous Realm query for conversations whose userId is the current member id.
     * With isReloadCall true it also sends a network-only query right away, without waiting for
     * the read. Callers that have just written the store pass false to avoid a query loop. If
     * there is no user or member id, the read is skipped but the query step still runs.
     */
    private void fetchFromLocalDb(Boolean isReloadCall){
        AppUser appUser = Config.getInstance().getCurrentUser();
        if(appUser != null){
            String memberId = appUser.getMemberId();
            if(memberId != null){
                Realm realm = Realm.getDefaultInstance();
                RealmResults<PCConversation> chats = realm
                        .where(PCConversation.class)
                        .equalTo("userId", memberId)
                        .findAllAsync();
                // The listener fires when the async read completes. It removes itself after the
                // first loaded result, so each call yields one snapshot; later store changes reach
                // the list only through another call.
                chats.addChangeListener(new RealmChangeListener<RealmResults<PCConversation>>() {
                    @Override
                    public void onChange(@NonNull RealmResults<PCConversation> pcConversations) {
                        if(chats.isLoaded()){
                            swipeRefreshLayout.setRefreshing(false);
                            hideProgressWheel(true);
                            list.clear();
                            // Entries flagged deleted stay out of the list even though the query
                            // returned them.
                            for (PCConversation entry : chats) {
                                if(!entry.realmGet$isDeleted())
                                    list.add(entry);
                            }
                            adapter.setData(list);
                            if(isFirstLoad){
                                recyclerView.scrollToPosition(0);
                                isFirstLoad = false;
                            }
                            chats.removeAllChangeListeners();

                            // When the list is empty and the device is offline, showError displays
                            // its flash message with a retry button. When online, the flash
                            // message says there is no data and has no button.
                            if(list.size() <= 0){
                                if(!Utils.isOnline(getActivity())){
                                    showError(getString(R.string.conversation_list_unknown_error_title)
                                            , getString(R.string.conversation_list_unknown_error_message));
                                }else {
                                    flashMessage.setTitleText("");
                                    flashMessage.setSubTitleText(getString(R.string.conversation_list_no_data));
                                    flashMessage.hideButton();
                                    flashMessage.present();
                                }
                            }
                        }
                    }
                });

            }
        }
        if(isReloadCall){
            fetchData(AppSyncResponseFetchers.NETWORK_ONLY);
        }

    }

    /**
     * Fires the request and on either outcome re-reads the store and queries the network on the UI
     * thread, so a failure here is never shown to the user. Only success records, through Config,
     * that missing conversations were created for the member. Both callbacks do nothing when the
     * fragment is detached, which leaves the spinner running.
     */
    public void createConversations(String accountId, String userId){
        new CreateMissingConversations(accountId, userId, new SLApiClient.ResultListener() {
            @Override
            public void onSuccessResponse(SLApiClient client, Object obj) {
                AppUser appUser = AppUser.getMFUserForCurrentAccount();
                if(appUser != null)
                    Config.didCreatedMissingConversationsFor(appUser.getMemberId());
                if(getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fetchFromLocalDb();
                        }
                    });
                }
            }

            @Override
            public void onErrorResponse(SLApiClient client, MFResponseError error) {
                if(getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fetchFromLocalDb();
                        }
                    });
                }
            }
        }).fire();
    }

    /**
     * Created lazily on the first fetchData call and reused for later queries.
     */
    private AWSAppSyncClient mAWSAppSyncClient;
    /**
     * Builds a conversations query for the current user's member id and enqueues it with the given
     * fetcher. Every call in this class passes NETWORK_ONLY. With no current user nothing is sent
     * and the spinner is not stopped here.
     */
    private void fetchData(@Nonnull ResponseFetcher fetcher){
        if(mAWSAppSyncClient == null)
            mAWSAppSyncClient = AppSyncClientFactory.getInstance(getActivity());
        AppUser appUser = Config.getInstance().getCurrentUser();
        if(appUser != null){

            GetUserConversationsQuery getUserConversationsQuery = GetUserConversationsQuery
                    .builder()
                    .userId(appUser.getMemberId())
                    .build();
            mAWSAppSyncClient.query(getUserConversationsQuery).responseFetcher(fetcher).enqueue(conversationsCallback);
        }
    }

    /**
     * Each callback hops to the UI thread through the hosting activity and does nothing once the
     * fragment is detached.
     */
    private GraphQLCall.Callback<GetUserConversationsQuery.Data> conversationsCallback =
            new GraphQLCall.Callback<GetUserConversationsQuery.Data>() {

                @Override
                public void onResponse(@Nonnull final Response<GetUserConversationsQuery.Data> response) {
                    Log.d("GraphQLCall", "Success GraphQLCall");
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                swipeRefreshLayout.setRefreshing(false);
                                // The success path runs only when the response has no GraphQL
                                // errors.
                                if(response.errors().size() < 1){
                                    flashMessage.hide(false);
                                    Realm realmFor = null;
                                    try{

                                        realmFor = Realm.getDefaultInstance();
                                        // All items are applied in one transaction. A live item is
                                        // inserted or replaced through copyToRealmOrUpdate. For a
                                        // deleted item, every stored conversation and every
                                        // PCMessage with its conversationId is removed. For
                                        // example, an item with conversationId "c1" and the
                                        // deleted flag set removes conversation c1 and all of its
                                        // messages.
                                        realmFor.executeTransaction(new Realm.Transaction() {
                                            @Override
                                            public void execute(@Nonnull Realm realm) {
                                                for ( GetUserConversationsQuery.Item data: response.data().getUserConversations().items()) {
                                                    PCConversation pcConversation = new PCConversation(data);
                                                    if(!pcConversation.realmGet$isDeleted()){
                                                        realm.copyToRealmOrUpdate(pcConversation);
                                                    }else{
                                                        realm.where(PCConversation.class)
                                                                .equalTo("conversationId", pcConversation.realmGet$conversationId())
                                                                .findAll()
                                                                .deleteAllFromRealm();

                                                        realm.where(PCMessage.class)
                                                                .equalTo("conversationId", pcConversation.realmGet$conversationId())
                                                                .findAll()
                                                                .deleteAllFromRealm();
                                                    }

                                                }
                                            }
                                        });
                                    }finally {
                                        // Runs even if the transaction throws: the progress wheel
                                        // is hidden, the Realm is closed, and the store is re-read
                                        // without another query.
                                        hideProgressWheel(true);
                                        if(realmFor != null){
                                            realmFor.close();
                                        }
                                        fetchFromLocalDb(false);
                                    }
                                    // The success event is logged only for responses that did not
                                    // come from the cache.
                                    if(!response.fromCache()) {
                                        KinesisEventLog eventLog = getEventLogger();
                                        eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.PC_CONVERSATION_LIST_SUCCESS.getValue());
                                        eventLog.save();
                                        eventLog.submit();
                                    }
                                }else{
                                    // Responses with GraphQL errors are shown only while online;
                                    // offline they end silently with the spinner stopped.
                                    if(Utils.isOnline(getActivity())){
                                        showError(getString(R.string.conversation_list_unknown_error_title)
                                                , getString(R.string.conversation_list_unknown_error_message));
                                    }

                                }
                            }
                        });
                    }
                }

                @Override
                public void onFailure(@Nonnull final ApolloException e) {
                    Activity activity = getActivity();
                    if (activity != null) activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                swipeRefreshLayout.setRefreshing(false);
                                // A failure shows the generic error only while online.
                                if(Utils.isOnline(getActivity())){
                                    showError(getString(R.string.conversation_list_unknown_error_title)
                                            , getString(R.string.conversation_list_unknown_error_message));
                                }
                            }catch (NullPointerException exception){

                            }

                        }
                    });
                    Log.d("GraphQLCall", "ApolloException GraphQLCall");
                }

                @Override
                public void onNetworkError(@Nonnull ApolloNetworkException e) {
                    super.onNetworkError(e);
                    Activity activity = getActivity();
                    if (activity != null) activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                            // A network error always shows the no-internet message, whatever the
                            // list holds.
                            showError(getString(R.string.conversation_list_no_internet_title)
                                    , getString(R.string.conversation_list_no_internet_message));
                        }
                    });
                }
            };

    /**
     * Turns a Unicode code point into a string. Character.toChars gives one char for values up to
     * 0xFFFF and a surrogate pair above that, and it throws IllegalArgumentException for values
     * outside the code point range.
     */
    public String getEmojiByUnicode(int unicode){
        return new String(Character.toChars(unicode));
    }

    /**
     * Returns a new log on each call. Without sourceInfo it uses source type 4 and a null source
     * id. The module and its provider id are added only when getModule returns one.
     */
    public KinesisEventLog getEventLogger() {
        KinesisEventLog eventLogger = new KinesisEventLog();
        if(sourceInfo != null){
            eventLogger.addHeaderParam("sourceTypeId", new Integer(sourceInfo.getSourceType()));
            eventLogger.addHeaderParam("sourceId", sourceInfo.getSourceId());
        }else{
            eventLogger.addHeaderParam("sourceTypeId", new Integer(4));
            eventLogger.addHeaderParam("sourceId", null);
        }

        if(getModule() != null){
            eventLogger.setModule(getModule());
            eventLogger.addHeaderParam("externalIdentityProvider",getModule().getProviderIdAsString());
        }
        return eventLogger;
    }
}
