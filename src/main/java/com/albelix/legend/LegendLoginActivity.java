/*
 * Signs a user in to a partner login provider tied to the screen's module, then chains a series of
 * follow-up calls before the screen finishes. Entry is either postSubmit, which posts the typed
 * username and password to the access-token URL, or onActivityResult, which takes a token returned
 * by LegendAzureLoginActivity. Both paths hand an AppUser to slLogin, which registers it as an
 * external identity and saves the returned MF id on it. The chain then runs fetchProfileToSync,
 * syncProfile (only if the fetch succeeds), syncUser and logSyncUser, ending in finishActivity.
 * Each step posts its work to the UI thread and records a KinesisEventLog event.
 */
package com.albelix.legend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputType;
import android.view.MenuItem;
import android.widget.EditText;

import com.albelix.accounts.SLLoginUserApi;
import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.api.MFSyncPartnerProfileRequest;
import com.albelix.aws.SLApiClient;
import com.albelix.config.Club;
import com.albelix.config.Config;
import com.albelix.gsClass.api.GSAddUserAccountApi;
import com.albelix.gsClass.api.LogGsLoginApi;
import com.albelix.legend.api.LegendLoginApi;
import com.albelix.login.BaseLoginActivity;
import com.albelix.login.LoginModal;
import com.albelix.membership.MFPartnerProfileRequest;
import com.albelix.modal.AppUser;
import com.albelix.module.LegendModule;
import com.albelix.tdcleisure.R;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.LicenceCheckManager;
import com.albelix.utils.SourceInfo;
import com.albelix.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

public class LegendLoginActivity extends BaseLoginActivity {


    /**
     * Comes from the "showMigrationAlert" extra that call() writes. onCreate shows the alert only
     * while Config's migration flag is still false, then sets that flag, so the dialog appears at
     * most once across launches.
     */
    private boolean showMigrationAlert = false;

    /**
     * Listener for the password login that postSubmit fires. On success it keeps the progress
     * wheel visible and passes the user to slLogin, where the chain continues. The event it logs
     * carries a success flag and HTTP status 200 as fixed values, not values read from the
     * response.
     */
    com.albelix.api.BaseApiClient.Listener<AppUser> loginListener = new BaseApiClient.Listener<AppUser>() {
        @Override
        public void onSuccessResponse(final BaseApiClient client, final AppUser object) {
            // The slLogin call and the logging are posted with runOnUiThread, so dialog and
            // progress-wheel calls happen on the main thread whichever thread the client calls
            // back on.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    slLogin(object);
                    KinesisEventLog eventLogger = getEventLogger();
                    eventLogger.addHeaderParam("eventType",KinesisEventLog.ServerLogEventType.LEGEND_LOGIN_SUCCESS.getValue());
                    eventLogger.addHeaderParam("sourceId",null);
                    eventLogger.addHeaderParam("externalIdentityId",object.getMemberId());
                    eventLogger.addHeaderParam("username",usernameText);
                    eventLogger.addApiParam("duration",client.executionTime);
                    eventLogger.addApiParam("url",client.getUrl());
                    eventLogger.addApiParam("success",true);
                    eventLogger.addApiParam("httpStatus",200);
                    eventLogger.save();
                    eventLogger.submit();
                }
            });
        }

        @Override
        public void onErrorResponse(final BaseApiClient client, final MFResponseError error) {
            // Errors end the attempt here: the progress wheel is hidden and the user stays on the
            // screen. The dialog is best-effort, because the two exceptions are swallowed so the
            // error event is still logged.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgressWheel(true);
                    try
                    {
                        showDialog(error.getTitle(), error.getDescription());
                    } catch(IllegalArgumentException | IllegalStateException ignored) {}

                    KinesisEventLog eventLog = getEventLogger();
                    eventLog.setApiError(error);
                    eventLog.addHeaderParam("eventType",KinesisEventLog.ServerLogEventType.LEGEND_LOGIN_ERROR.getValue());
                    eventLog.addHeaderParam("sourceId",null);
                    eventLog.addApiParam("duration",client.executionTime);
                    eventLog.addApiParam("url",client.getUrl());
                    eventLog.addHeaderParam("username",usernameText);
                    eventLog.save();
                    eventLog.submit();
                }
            });
        }
    };

    BaseApiClient.Listener azureLoginListener = new BaseApiClient.Listener<AppUser>() {
        @Override
        public void onSuccessResponse(final BaseApiClient client, final AppUser object) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        // Error handling matches loginListener and logs the same LEGEND_LOGIN_ERROR event type.
        @Override
        public void onErrorResponse(final BaseApiClient client, final MFResponseError error) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgressWheel(true);
                    try
                    {
                        showDialog(error.getTitle(), error.getDescription());
                    } catch(IllegalArgumentException | IllegalStateException ignored) {}

                    KinesisEventLog eventLog = getEventLogger();
                    eventLog.setApiError(error);
                    eventLog.addHeaderParam("eventType",KinesisEventLog.ServerLogEventType.LEGEND_LOGIN_ERROR.getValue());
                    eventLog.addHeaderParam("sourceId",null);
                    eventLog.addApiParam("duration",client.executionTime);
                    eventLog.addApiParam("url",client.getUrl());
                    eventLog.addHeaderParam("username",usernameText);
                    eventLog.save();
                    eventLog.submit();
                }
            });
        }
    };

    /**
     * Starts the legend login screen for a result.
     *
     * @param fromActivity                       the from activity
     * @param legendModule                       the legend module
     * @param sourceInfo                         the source info
     * @param showIdentityMergeAlertMessage      whether to show the migration alert
     */
    public static void call(Activity fromActivity, com.albelix.module.Module legendModule, SourceInfo sourceInfo, boolean showIdentityMergeAlertMessage) {
        // The result comes back to the caller's onActivityResult under request code 112. The
        // "showMigrationAlert" key must match the one onCreate reads.
        Intent intent = new Intent(fromActivity, LegendLoginActivity.class);
        Parcelable parcelable = Parcels.wrap(LegendModule.class, legendModule);
        intent.putExtra("Module_PARCEL_KEY", parcelable);
        intent.putExtra("showMigrationAlert", showIdentityMergeAlertMessage);
        parcelable = Parcels.wrap(SourceInfo.class, sourceInfo);
        intent.putExtra("SourceInfo_PARCEL_KEY", parcelable);
        fromActivity.startActivityForResult(intent,112);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The login modal and its module login settings are set before super.onCreate, so they are
        // already in place for anything the base class does while it is created.
        LoginModal model = new LoginModal();
        model.setLoginSettings(getModule().getLoginSettings());
        this.setLoginModal(model);

        super.onCreate(savedInstanceState);

        // getExtras() is not null-checked, so this screen must be started with extras, as call()
        // does.
        this.showMigrationAlert = getIntent().getExtras().getBoolean("showMigrationAlert",false);
        if (showMigrationAlert && !Config.getInstance().didTriggerLegendOldLoginUserMigration()) {
            showDialog(getString(R.string.legend_force_logout_for_migration_title),
                    getString(R.string.legend_force_logout_for_migration_message));

            Config.getInstance().updateTriggerLegendOldLoginUserMigration(true);
        }

        // The username field is set up as an email field with an email hint, and its text is what
        // postSubmit sends as "username".
        EditText userNameView = getUserNameView();
        userNameView.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        userNameView.setHint(getString(R.string.email_address_hint));
    }

    @Override
    public String getMemberId() {
        // Gives null when there is no module, no provider id, or no stored user for that provider.
        // See getLegendUser.
        AppUser legendUser = getLegendUser();
        if (legendUser!=null){
            return legendUser.getMemberId();
        }
        return null;
    }

    @Override
    public String getUserName() {
        // Returns the text the base class captured from the username field; it is not read from
        // the stored user.
        return super.usernameText;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // If this screen was opened for a licence check, leaving it through the home
                // button pushes false to loggedInSuccessfully so the waiting side learns that
                // login did not happen.
                if(getIntent().getBooleanExtra(LicenceCheckManager.LICENCE_CHECK_ACTION,false)){
                    Config.getInstance().loggedInSuccessfully.onNext(false);

                }
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void postSubmit() {
        // The credentials are sent twice: once as fields through the setters and once as request
        // params. providerId ties the token to this module's provider. The reply goes to
        // loginListener.
        String url = Config.getInstance().getLegendAccessTokenUrl();
        LegendLoginApi apiRequest = new LegendLoginApi(url,loginListener);
        apiRequest.setRequestMethod(BaseApiClient.HTTPMethod.POST);
        apiRequest.setUsername(usernameText);
        apiRequest.setPassword(passwordText);
        apiRequest.addParam("username",usernameText);
        apiRequest.addParam("password",passwordText);
        apiRequest.providerId = getModule().getProviderIdAsString();
        apiRequest.fire();
    }

    /**
     * Returns the locally stored user for the module's provider, or null
     * @return the stored user or null
     */
    protected AppUser getLegendUser(){
        // Both the module and its provider id must be present, because the stored user is looked
        // up by that provider id.
        if(getModule()!=null && getModule().getProviderIdAsString()!=null ){
            return AppUser.getUserByProviderId(getModule().getProviderIdAsString());
        }else{
            return null;
        }
    }

    /**
     * A null user sends nothing and triggers neither listener. The request body has three parts:
     * "id", holding the current account's MF user id when one exists; "externalIdentity", holding
     * the user's member id, provider id, type 1 and providerType "LEGEND"; and "profile", holding
     * the username.
     */
    protected void slLogin(final AppUser currentUser){
        if (currentUser!=null){
            SLLoginUserApi apiRequest = new SLLoginUserApi(new SLApiClient.ResultListener(){

                @Override
                public void onSuccessResponse(SLApiClient request, final Object responseObject) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A failed cast or any other exception is swallowed by the
                                // catch-all. The MF id is then not saved and fetchProfileToSync is
                                // not called, but the success event below is still logged.
                                AppUser slUser = (AppUser) responseObject;
                                if (slUser != null) {
                                    // The returned user's member id becomes currentUser's MF user
                                    // id. It is saved before fetchProfileToSync so that
                                    // syncProfile and getLegendUser can read it.
                                    currentUser.setMfUserId(slUser.getMemberId());
                                    currentUser.save();

                                    SLLoginUserApi.afterLogin();
                                    fetchProfileToSync(currentUser);
                                }
                            } catch (Exception ignored) {}

                            KinesisEventLog eventLogger = getEventLogger();
                            eventLogger.addHeaderParam("eventType",KinesisEventLog.ServerLogEventType.SL_LOGIN_USER_SUCCESS.getValue());
                            eventLogger.addHeaderParam("sourceId",null);
                            eventLogger.setSLApiDetails(request,true);
                            eventLogger.save();
                            eventLogger.submit();
                        }
                    });

                }

                @Override
                public void onErrorResponse(SLApiClient request, MFResponseError error) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressWheel(true);
                            try
                            {
                                // As in loginListener, an SL login error hides the wheel and
                                // leaves the user on the screen. The dialog is best-effort.
                                showDialog(error.getTitle(), error.getDescription());
                            } catch(IllegalArgumentException | IllegalStateException ignored) {}

                            KinesisEventLog eventLogger = getEventLogger();
                            eventLogger.setApiError(error);
                            eventLogger.addHeaderParam("eventType",KinesisEventLog.ServerLogEventType.SL_LOGIN_USER_FAILED.getValue());
                            eventLogger.addHeaderParam("sourceId",null);
                            eventLogger.setSLApiDetails(request,false);
                            eventLogger.save();
                            eventLogger.submit();
                        }
                    });

                }
            });
            AppUser currentMFUser = AppUser.getMFUserForCurrentAccount();
            // If the account has no MF user yet, "id" is left out of the body.
            if (currentMFUser!=null){
                apiRequest.addBodyParam("id", currentMFUser.getMemberId());  //MF user id
            }
            try {
                JSONObject externIdentity = new JSONObject();
                externIdentity.put("id", currentUser.getMemberId());  //external id

                com.albelix.module.Module module = getModule();
                // The check is on the module's provider id, but the value written is the one
                // stored on currentUser.
                if(module != null && module.getProviderIdAsString() != null) {
                    externIdentity.put("providerId", currentUser.getProviderId()); //provider id
                }
                externIdentity.put("type",1);
                externIdentity.put("providerType","LEGEND");

                apiRequest.addBodyParam("externalIdentity",externIdentity);
            }catch (JSONException ignored){}

            // The profile is built in its own try block, so a JSON failure in externalIdentity
            // does not drop it, and the reverse is also true.
            try{
                JSONObject profile = new JSONObject();
                profile.put("username", currentUser.getUserName());
                apiRequest.addBodyParam("profile",profile);
            } catch (JSONException ignored){}

            apiRequest.fire();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply from the Azure login screen that carries both "AuthToken" and
        // "Code" goes on. Any other reply leaves the screen unchanged.
        if (requestCode == LegendAzureLoginActivity.LOGIN_AZURE__REQUEST_FLAG) {
            if (resultCode == RESULT_OK) {
                String authCode    = data.getStringExtra("AuthToken");
                String oAuthCode  = data.getStringExtra("Code");
                if(authCode != null && oAuthCode != null ) azureLoginDidCompleted(authCode, oAuthCode);
            }
        }
    }

    /**
     * Builds the user straight from the returned token with no password request: the "Code" value
     * is stored as the password and the token as the token. Provider type and provider id come
     * from this module.
     */
    private void azureLoginDidCompleted(String authCode, String oAuthCode) {
        AppUser user = new AppUser();
        user.setPassword(oAuthCode);
        user.setProviderType("legend");
        user.setProviderId(getModule().getProviderIdAsString());
        user.setToken(authCode);


        // Capture active account ID
        Club club = Config.getInstance().getActiveClub();
        // The account id is set only when an active club with a non-null account id exists.
        if (club != null && club.getAccountId() != null) {
            user.setAccountId(club.getAccountId());
        }

        try {

            // The token is run through Utils.decoded, parsed as JSON and passed to
            // readFromLegendApi to fill in fields such as the member id. If any part fails, the
            // stack trace is printed and the user goes on with only the fields set above.
            String decoded = Utils.decoded(authCode);
            JSONObject payload = new JSONObject(decoded);
            user.readFromLegendApi(payload);

        }catch (Exception e){
            e.printStackTrace();
        }

        // Setting the migration flag here means a later launch with showMigrationAlert true will
        // not show the alert.
        Config.getInstance().updateTriggerLegendOldLoginUserMigration(true);
        showProgressWheel();
        // The user is not saved here. slLogin saves it only after the SL login succeeds.
        slLogin(user);

        KinesisEventLog eventLogger = getEventLogger();
        eventLogger.addHeaderParam("eventType",KinesisEventLog.ServerLogEventType.LEGEND_LOGIN_SUCCESS.getValue());
        eventLogger.addHeaderParam("sourceId",null);
        eventLogger.addHeaderParam("externalIdentityId",user.getMemberId());
        eventLogger.addHeaderParam("username",usernameText);
        // Unlike loginListener, no duration or url is logged, because no API client ran for this
        // step.
        eventLogger.addApiParam("success",true);
        eventLogger.addApiParam("httpStatus",200);
        eventLogger.save();
        eventLogger.submit();

    }

    /**
     * Fetches the partner profile for the module's provider and syncs it to the user
     */
    protected void fetchProfileToSync(final AppUser appuser) {
        // Uses the module's provider id and the default club id both in the constructor and,
        // below, as body params. The club id is sent as a string.
        MFPartnerProfileRequest partnerReq = new MFPartnerProfileRequest(getModule().getProviderIdAsString(), Config.getInstance().getDefaultClubId(), new SLApiClient.ResultListener() {
            @Override
            public void onSuccessResponse(SLApiClient request, final Object responseObject) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The profile JSON is read from the profileResponse field of the request
                        // object, not from responseObject. The MF id passed on is the one slLogin
                        // saved just before this call.
                        MFPartnerProfileRequest profileRequest = (MFPartnerProfileRequest)request;
                        JSONObject profileResponseObj = profileRequest.profileResponse;
                        syncProfile(appuser.getMfUserId(),profileResponseObj);

                        KinesisEventLog eventLogger = getEventLogger();
                        eventLogger.addHeaderParam("eventType",KinesisEventLog.ServerLogEventType.MF_PROFILE_SUCCESS.getValue());
                        eventLogger.addHeaderParam("sourceId",null);
                        eventLogger.setSLApiDetails(request,true);
                        eventLogger.save();
                        eventLogger.submit();

                    }
                });
            }

            @Override
            public void onErrorResponse(SLApiClient request, MFResponseError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed profile fetch skips syncProfile but still goes on to syncUser,
                        // so the account step runs either way.
                        syncUser();
                        KinesisEventLog eventLogger = getEventLogger();
                        eventLogger.setApiError(error);
                        eventLogger.addHeaderParam("eventType",KinesisEventLog.ServerLogEventType.MF_PROFILE_FAILURE.getValue());
                        eventLogger.addHeaderParam("sourceId",null);
                        eventLogger.setSLApiDetails(request,false);
                        eventLogger.save();
                        eventLogger.submit();
                    }
                });
            }
        });

        if (appuser!=null) {
            partnerReq.addBodyParam("username", appuser.getUserName());
            partnerReq.addBodyParam("password",appuser.getPassword());
        }
        partnerReq.addBodyParam("providerId", getModule().getProviderIdAsString());
        partnerReq.addBodyParam("clubId",String.valueOf(Config.getInstance().getDefaultClubId()));
        // Sent as a boolean under the key "synProfile", spelled exactly this way.
        partnerReq.addBodyParam("synProfile",true);


        partnerReq.fire();

    }

    protected void syncProfile(String mfuserid, JSONObject profileResponseObj) {
        // Both outcomes end in syncUser, so a failed sync does not stop the chain or show any
        // dialog.
        MFSyncPartnerProfileRequest syncProfileReq = new MFSyncPartnerProfileRequest(mfuserid, new SLApiClient.ResultListener() {
            @Override
            public void onSuccessResponse(SLApiClient request, Object responseObject) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        syncUser();

                        KinesisEventLog eventLogger = getEventLogger();
                        eventLogger.addHeaderParam("eventType",KinesisEventLog.ServerLogEventType.MF_PROFILE_SYNC_SUCCESS.getValue());
                        eventLogger.addHeaderParam("sourceId",null);
                        eventLogger.setSLApiDetails(request,true);
                        eventLogger.save();
                        eventLogger.submit();
                    }
                });
            }

            @Override
            public void onErrorResponse(SLApiClient request, final MFResponseError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        syncUser();
                        KinesisEventLog eventLogger = getEventLogger();
                        eventLogger.setApiError(error);
                        eventLogger.addHeaderParam("eventType",KinesisEventLog.ServerLogEventType.MF_PROFILE_SYNC_FAILURE.getValue());
                        eventLogger.addHeaderParam("sourceId",null);
                        eventLogger.setSLApiDetails(request,false);
                        eventLogger.save();
                        eventLogger.submit();
                    }
                });
            }
        });
        // The partner profile is passed on exactly as the fetch returned it. The MF user id
        // travels only through the constructor.
        syncProfileReq.addBodyParam("partnerProfile", profileResponseObj);
        syncProfileReq.fire();

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first. The licence-check notice is still sent when the screen
        // was opened for a licence check, the same as with the home button.
        super.onBackPressed();
        if(getIntent().getBooleanExtra(LicenceCheckManager.LICENCE_CHECK_ACTION,false)){
            Config.getInstance().loggedInSuccessfully.onNext(false);

        }
    }

    private void syncUser()
    {
        // On success the chain goes on to logSyncUser and Config records the sync status as true.
        // On error finishActivity is called straight away, so logSyncUser is skipped and the
        // status is left as it was.
        GSAddUserAccountApi gsAddUserAccountApi = new GSAddUserAccountApi(new BaseApiClient.Listener() {
            @Override
            public void onSuccessResponse(BaseApiClient client, Object object) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        logSyncUser();
                        Config.getInstance().updateSyncBLUserIdStatus(true);
                    }
                });
            }

            @Override
            public void onErrorResponse(BaseApiClient client, MFResponseError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finishActivity();
                    }
                });
            }
        });

        // Reads the user stored for the module's provider rather than a passed-in user. If none is
        // found, externalId and username are left out.
        AppUser appUser = getLegendUser();
        if (appUser!=null) {
            gsAddUserAccountApi.addParam("externalId", appUser.getMemberId());
            gsAddUserAccountApi.addParam("username", appUser.getUserName());
        }
        if (getModule()!=null) {
            // This sends getIdentityProviderId, which is a different getter from the
            // getProviderIdAsString used in the earlier steps.
            gsAddUserAccountApi.addParam("providerId", getModule().getIdentityProviderId());
        }
        // getSourceInfo() is not null-checked here.
        gsAddUserAccountApi.addParam("sourceType", getSourceInfo().getSourceType());
        gsAddUserAccountApi.fire();
    }

    protected void logSyncUser()
    {
        // This is the last step of the chain: success and failure both call finishActivity, so a
        // failed log does not keep the user on the screen.
        LogGsLoginApi logGsLoginApi = new LogGsLoginApi(new BaseApiClient.Listener() {
            @Override
            public void onSuccessResponse(BaseApiClient client, Object object) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finishActivity();
                    }
                });
            }

            @Override
            public void onErrorResponse(BaseApiClient client, MFResponseError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    finishActivity();
                    }
                });
            }
        });

        // Uses the same stored-user lookup and parameters as syncUser, without the null check on
        // the module.
        AppUser appUser = getLegendUser();
        if (appUser!=null) {
            logGsLoginApi.addParam("externalId", appUser.getMemberId());
            logGsLoginApi.addParam("username", appUser.getUserName());
        }
        logGsLoginApi.addParam("providerId", getModule().getIdentityProviderId());
        logGsLoginApi.addParam("sourceType", getSourceInfo().getSourceType());
        logGsLoginApi.fire();
    }
}
