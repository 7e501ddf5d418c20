/*
 * Shows one personal-communication conversation and lets the user switch its notifications on or
 * off through an AppSync GraphQL mutation. onCreate unwraps the conversation from the intent,
 * fills the title, description, picture and switch, and attaches the switch listener. That
 * listener checks connectivity and sends the mutation; on the UI thread it stores a confirmed
 * status locally and logs a success or failure event. getEventLogger adds the conversation id to
 * every such event, and the up button returns the conversation's held status to the caller.
 */
package com.albelix.personalComm;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.Toast;

import com.amazonaws.amplify.generated.graphql.UpdateConversationNotificationStatusMutation;
import com.amazonaws.mobileconnectors.appsync.AWSAppSyncClient;
import com.apollographql.apollo.GraphQLCall;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.exception.ApolloException;
import com.apollographql.apollo.exception.ApolloNetworkException;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.extend.MFRobotoTextView;
import com.albelix.modal.AppUser;
import com.albelix.myfitapplib.App;
import com.albelix.tdcleisure.R;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.AppSyncConversationMessageProvider;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.PCConversation;
import com.albelix.utils.ServerLogRequest;
import com.albelix.utils.Utils;

import javax.annotation.Nonnull;

import org.parceler.Parcels;

public class ConversationInfoActivity extends BaseActivity {

    Switch notificationSwitch;
    ImageView imageView;
    MFRobotoTextView titleTextView, descTextView;
    /**
     * Conversation passed in by the caller. Within this activity its notification status changes
     * only after the server accepts a mutation, so it holds the last confirmed state that
     * onOptionsItemSelected returns.
     */
    PCConversation conversation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The log event type is set ahead of super.onCreate, so it is already in place while the
        // base activity creates itself.
        setLogEventType(ServerLogRequest.EventType.MODULE_OPEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mf_conversation_info_activity);
        setTitle(R.string.conversations_settings_title);
        ActionBarUtils.setActionBar(this, true);
        updateActionBar();
        // Unwrapped from the PCConversation_PARCEL_KEY extra. The reads of it below are wrapped in
        // NullPointerException catches, so a null conversation leaves each view as laid out or
        // with empty text.
        conversation = Parcels.unwrap(getIntent().getParcelableExtra("PCConversation_PARCEL_KEY"));
        titleTextView = findViewById(R.id.mf_conversation_settings_item_title);
        descTextView = findViewById(R.id.mf_conversation_settings_item_desc);
        imageView = findViewById(R.id.mf_conversation_settings_item_image);
        notificationSwitch = findViewById(R.id.notificationSwitch);
        try{
            // The initial state is set before the change listener is attached, so loading the
            // stored status does not send a mutation.
            notificationSwitch.setChecked(conversation.realmGet$notificationStatus());
        } catch (NullPointerException e){}

        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A switch put back to the confirmed status after a failure sends nothing.
                if(isChecked == conversation.realmGet$notificationStatus()){ return; }
                // When offline, a failure event with the connection texts is logged and a toast is
                // shown. No request is made, the conversation's stored status is left unchanged and
                // the switch goes back to it.
                if(!Utils.isOnline(ConversationInfoActivity.this)){
                    //start event logging
                    MFResponseError error = new MFResponseError();
                    error.setTitle(getString(R.string.Connection_Failed));
                    error.setDescription(getString(R.string.The_Internet_connection_appears_to_be_offline));
                    KinesisEventLog eventLog = getEventLogger();
                    // Every event here is built the same way: the eventType header, then the error
                    // or the status body param, then save followed by submit.
                    eventLog.addHeaderParam("eventType",KinesisEventLog.ServerLogEventType.PC_NOTIFICATION_STATUS_CHANGE_FAILURE.getValue());
                    eventLog.setApiError(error);
                    eventLog.save();
                    eventLog.submit();
                    //end event logging
                    Toast toast = Toast.makeText(App.instance().getApplicationContext(),App.instance().getApplicationContext().getResources().getString(R.string.The_Internet_connection_appears_to_be_offline), Toast.LENGTH_LONG);
                    // Toasts in this screen use the application context and are centred on the
                    // screen.
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    buttonView.setChecked(!isChecked);
                }else{

                    AppUser appUser = Config.getInstance().getCurrentUser();
                    // Without a current user, an AppSync client or a conversation id, the toggle
                    // sends nothing and shows no message.
                    if(appUser != null) {

                        AppSyncConversationMessageProvider provider = AppSyncConversationMessageProvider.getInstance();
                        AWSAppSyncClient mAWSAppSyncClient = provider.getAppSyncClient();
                        if (mAWSAppSyncClient != null && conversation.realmGet$conversationId() != null) {
                            // The mutation carries the conversation id, the member id and the new
                            // switch state. The progress wheel shown next stays up until one of
                            // the callbacks hides it.
                            final UpdateConversationNotificationStatusMutation notificationStatusMutation = UpdateConversationNotificationStatusMutation.builder()
                                    .conversationId(conversation.realmGet$conversationId())
                                    .userId(appUser.getMemberId())
                                    .status(isChecked)
                                    .build();

                            showProgressWheel();
                            mAWSAppSyncClient.mutate(notificationStatusMutation).enqueue(new GraphQLCall.Callback<UpdateConversationNotificationStatusMutation.Data>() {
                                @Override
                                public void onResponse(@Nonnull Response<UpdateConversationNotificationStatusMutation.Data> response) {
                                    // The callback can arrive off the main thread, so all view,
                                    // toast and logging work is posted with runOnUiThread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideProgressWheel(true);
                                            // A response without GraphQL errors counts as success.
                                            // Only when its data is also non-null is the status
                                            // stored. The success event is logged for any
                                            // error-free response, with status enabled or
                                            // disabled.
                                            if(!response.hasErrors()) {
                                                UpdateConversationNotificationStatusMutation.Data data = response.data();
                                                if (data != null) {
                                                    //Here, we're storing the updated data to local database, this occurs when we get a success result from server
                                                    conversation.realmSet$notificationStatus(isChecked);
                                                    // Both copies are updated: the in-memory object that
                                                    // the up button reports back, and the stored record
                                                    // for this conversation and member.
                                                    PCConversation.update(conversation.realmGet$conversationId(), appUser.getMemberId(), isChecked);
                                                }

                                                //start event logging
                                                String status = "disabled";
                                                if(isChecked){ status = "enabled"; }
                                                KinesisEventLog eventLog = getEventLogger();
                                                eventLog.addHeaderParam("eventType",KinesisEventLog.ServerLogEventType.PC_NOTIFICATION_STATUS_CHANGE_SUCCESS.getValue());
                                                eventLog.addBodyParam("status",status);
                                                eventLog.save();
                                                eventLog.submit();
                                                //end event logging
                                            }else{

                                                // A response with errors logs a failure event with
                                                // the unknown-error texts and shows the
                                                // Service_unreachable toast; nothing is stored and
                                                // the switch goes back.
                                                MFResponseError error = new MFResponseError();
                                                error.setTitle(getString(R.string.conversation_list_unknown_error_title));
                                                error.setDescription(getString(R.string.conversation_list_unknown_error_message));
                                                //start event logging
                                                KinesisEventLog eventLog = getEventLogger();
                                                eventLog.addHeaderParam("eventType",KinesisEventLog.ServerLogEventType.PC_NOTIFICATION_STATUS_CHANGE_FAILURE.getValue());
                                                eventLog.setApiError(error);
                                                eventLog.save();
                                                eventLog.submit();
                                                //end event logging
                                                Toast toast = Toast.makeText(App.instance().getApplicationContext(),App.instance().getApplicationContext().getResources().getString(R.string.Service_unreachable), Toast.LENGTH_LONG);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                                buttonView.setChecked(!isChecked);
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onFailure(@Nonnull ApolloException e) {
                                    // Other Apollo failures take the same path as an error
                                    // response: a failure event with the unknown-error texts, the
                                    // wheel hidden and the Service_unreachable toast.
                                    Log.e("updateUreadCount", "Failed to update local database" + e);
                                    ConversationInfoActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            MFResponseError error = new MFResponseError();
                                            error.setTitle(getString(R.string.conversation_list_unknown_error_title));
                                            error.setDescription(getString(R.string.conversation_list_unknown_error_message));
                                            //start event logging
                                            KinesisEventLog eventLog = getEventLogger();
                                            eventLog.addHeaderParam("eventType",KinesisEventLog.ServerLogEventType.PC_NOTIFICATION_STATUS_CHANGE_FAILURE.getValue());
                                            eventLog.setApiError(error);
                                            eventLog.save();
                                            eventLog.submit();
                                            //end event logging
                                            buttonView.setChecked(!isChecked);
                                            try {
                                                // The event is logged before this try, so it is
                                                // submitted even if hiding the wheel throws. A
                                                // NullPointerException here skips the toast as well.
                                                hideProgressWheel(true);
                                                Toast toast = Toast.makeText(App.instance().getApplicationContext(), App.instance().getApplicationContext().getResources().getString(R.string.Service_unreachable), Toast.LENGTH_LONG);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                            }catch (NullPointerException e){

                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onNetworkError(@Nonnull ApolloNetworkException e) {
                                    super.onNetworkError(e);
                                    Log.e("updateUreadCount", "Failed to update local database" + e);
                                    ConversationInfoActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            // Network errors log the failure event with the
                                            // connection-failed title and the Service_unreachable
                                            // description instead of the unknown-error texts.
                                            MFResponseError error = new MFResponseError();
                                            error.setTitle(getString(R.string.Connection_Failed));
                                            error.setDescription(getString(R.string.Service_unreachable));
                                            //start event logging
                                            KinesisEventLog eventLog = getEventLogger();
                                            eventLog.addHeaderParam("eventType",KinesisEventLog.ServerLogEventType.PC_NOTIFICATION_STATUS_CHANGE_FAILURE.getValue());
                                            eventLog.setApiError(error);
                                            eventLog.save();
                                            eventLog.submit();
                                            //end event logging
                                            buttonView.setChecked(!isChecked);
                                            try {
                                                hideProgressWheel(true);
                                                Toast toast = Toast.makeText(App.instance().getApplicationContext(), App.instance().getApplicationContext().getResources().getString(R.string.Service_unreachable), Toast.LENGTH_LONG);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                            }catch (NullPointerException e){

                                            }
                                        }
                                    });
                                }
                            });
                        }
                    }
                }
            }
        });

        try{
            Uri uri = Uri.parse(conversation.realmGet$displayPictureUrl());
            // Glide is started only while the activity is neither finishing nor destroyed. The
            // picture is cropped to a circle, and a circle drawable shows while it loads.
            if (!isFinishing() && !isDestroyed()) {
                Glide.with(this)
                        .load(uri)
                        .placeholder(R.drawable.circle)
                        .apply(RequestOptions.circleCropTransform())
                        .into(imageView);
            }
        } catch (NullPointerException e){}

        try{
            // A null conversation makes these reads throw, and the catches set empty text instead.
            titleTextView.setText(conversation.realmGet$name());
        } catch (NullPointerException e){ titleTextView.setText("");}
        try{
            descTextView.setText(conversation.realmGet$description());
        } catch (NullPointerException e){descTextView.setText("");}
    }

    @Override
    public KinesisEventLog getEventLogger() {
        KinesisEventLog eventLog = super.getEventLogger();
        // Every event logged from this screen, success or failure, gets the conversationId body
        // param when the id is known.
        if(conversation.realmGet$conversationId() != null){ eventLog.addBodyParam("conversationId",conversation.realmGet$conversationId()); }
        return eventLog;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home:
                Intent intent = new Intent();
                // The up button returns the in-memory status under
                // PCUserConversation_PARCEL_RESULT_KEY with RESULT_OK, so the caller sees only
                // server-confirmed changes. true is returned for every menu item, handled or not.
                intent.putExtra("PCUserConversation_PARCEL_RESULT_KEY",conversation.realmGet$notificationStatus());
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
        return true;
    }

}
