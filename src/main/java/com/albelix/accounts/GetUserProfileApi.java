/*
 * Fetches the current user's profile with a GET to profile/<memberId> and parses the response into
 * a UserProfile for the listener. A parse failure becomes an unknown-code error routed through
 * handleErrorResponse, which fills any missing title or description with the localized
 * login-failed strings. afterLogin resets cached user state and app-sync subscriptions.
 */
package com.albelix.accounts;

import android.util.Log;

import com.albelix.api.MFResponseError;
import com.albelix.aws.AWSConfig;
import com.albelix.aws.SLApiClient;
import com.albelix.config.Config;
import com.albelix.myfitapplib.App;
import com.albelix.tdcleisure.R;
import com.albelix.utils.AppSyncConversationMessageProvider;
import com.albelix.utils.AppSyncDataProvider;

import org.json.JSONObject;

public class GetUserProfileApi extends SLApiClient {

    public GetUserProfileApi(ResultListener listener) {
        super(listener);
        httpMethodName = "GET";
    }

    @Override
    public String getPath() {
        return "profile/" + Config.getInstance().getCurrentUser().getMemberId();
    }


    @Override
    public void willSendRequest() {
        super.willSendRequest();
    }

    @Override
    public void handleSuccessResponse(JSONObject responseJSON) {
        super.handleSuccessResponse(responseJSON);
        UserProfile profile = null;
        boolean parseSuccess = true;
        try
        {
            // Any Throwable during parsing is caught, so malformed JSON reaches the listener as an
            // error instead of crashing the callback thread.
            profile = new UserProfile(responseJSON);
        }
        catch(Throwable t){
            parseSuccess = false;
            Log.e("My App", "Could not parse malformed JSON");
        }

        if (parseSuccess){
            listener.onSuccessResponse(this, profile);
        } else if (listener != null){
            // The parse failure is given the unknown-error code and sent down the same path as
            // server errors.
            getError().setCode(MFResponseError.MF_RESPONSE_UNKNOWN_ERROR);
            handleErrorResponse(getError());
        }
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        if(listener != null){
            // Only missing fields are filled, so a title or description from the server is kept.
            if (!error.hasErrorTitle()){ error.setTitle(getErrorTitleFor(error.getCode())); }
            if (!error.hasErrorDescription()){ error.setDescription(getErrorMessageFor(error.getCode())); }

            listener.onErrorResponse(this, error);
        }
    }

    @Override
    public String getErrorMessageFor(int code) {
        // The code is ignored, so every error gets the same login-failed text.
        return App.getLocaleContext().getString(R.string.sl_login_failed_error_message);
    }

    @Override
    public String getErrorTitleFor(int code) {
        return App.getLocaleContext().getString(R.string.sl_login_failed_error_title);
    }


    /**
     * Clears cached AWS credentials and the stored user, sets the installation-update flag before
     * calling updateAppInstallationIfNeeded, and then restarts the conversation subscription.
     */
    public static void afterLogin() {
        AWSConfig.getInstance().clearCredentials();
        Config.getInstance().clearUser();
        Config.updateNeedToUpdateAppInstallation(true);
        AppSyncDataProvider.updateAppInstallationIfNeeded();
        AppSyncConversationMessageProvider.getInstance().restartSubscription();
        // app sync needs to restart with the new users credentials
    }
}
