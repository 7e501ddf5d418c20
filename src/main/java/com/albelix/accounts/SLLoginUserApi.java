/*
 * Sends a POST to the "user/login" path through SLApiClient. Before sending, willSendRequest adds
 * the current account id and a one-entry appInstallations array describing this device to the
 * body. On success the member id from the response is stored with the account in a new AppUser,
 * which is saved and handed to the listener. Any parse failure becomes an unknown-error response,
 * and error responses get the login-failed title and description when they lack them. afterLogin
 * is a static follow-up that resets the AWS credentials and stored user, flags the app
 * installation for an update, and restarts the conversation subscription.
 */
package com.albelix.accounts;

import android.os.Build;
import android.util.Log;

import com.albelix.api.MFResponseError;
import com.albelix.aws.AWSConfig;
import com.albelix.aws.SLApiClient;
import com.albelix.config.Config;
import com.albelix.modal.AppUser;
import com.albelix.myfitapplib.App;
import com.albelix.tdcleisure.R;
import com.albelix.utils.AppSyncConversationMessageProvider;
import com.albelix.utils.AppSyncDataProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SLLoginUserApi extends SLApiClient {
    public SLLoginUserApi(ResultListener listener) {
        super(listener);
        this.httpMethodName = "POST";
    }

    @Override
    public String getPath() {
        return "user/login";
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();

        String accountId = Config.getCurrentAccountId();
        // The account id is sent only when non-empty; an empty id leaves the accountId key out of
        // the body.
        if ((accountId.length() > 0)) {
            this.addBodyParam("accountId", accountId);
        }

        try {
            JSONArray appInstallations = new JSONArray();
            JSONObject newInstallation = new JSONObject();
            // The array holds a single entry for this device: its SNS push endpoint, its model
            // name and the app installation id.
            newInstallation.put("activePushARN", Config.getInstance().getEndPointArnForSNS());
            newInstallation.put("deviceName", android.os.Build.MODEL);
            newInstallation.put("appInstallationId", Config.getSLAppInstallationId());
            appInstallations.put(newInstallation);
            this.addBodyParam("appInstallations",appInstallations);
        }
        catch (JSONException err) {
            // A JSON failure is only logged, so the request still goes out, just without
            // appInstallations.
            Log.e("JSONException", err.getMessage());
        }

    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        super.handleSuccessResponse(response);
        // status becomes true only if every step through save() completes; it decides whether the
        // listener gets the AppUser or an error.
        boolean status = false;
        AppUser res = new AppUser();
        try {
            String memberId = response.getString("id");
            String accountId = Config.getCurrentAccountId();
            if ((accountId != null) &&  (accountId.length() > 0)) {
                res.setAccountId(accountId);
                // The provider id is "mf-" plus the account id, e.g. account "123" gives "mf-123";
                // with no account id both fields stay unset.
                res.setProviderId("mf-" + accountId);
            }
            res.setMemberId(memberId);
            res.setProviderType("mf");
            res.save();
            status = true;
        }catch (JSONException err) {
            err.printStackTrace();
        }catch (NullPointerException err) {
            err.printStackTrace();
        }
        if (status) {
            listener.onSuccessResponse(this, res);
        }else {
            if (listener != null) {
                // The shared error object is tagged as an unknown error and sent through
                // handleErrorResponse so that it gets the default title and description.
                getError().setCode(MFResponseError.MF_RESPONSE_UNKNOWN_ERROR);
                handleErrorResponse(getError());
            }
        }
    }

    @Override
    public void handleErrorResponse(MFResponseError err) {
        if (listener != null) {
            // A title or description already set, by the server or earlier code, is kept; only
            // missing ones are filled, and the login-failed strings are the same for every code.
            if (!err.hasErrorTitle()) {
                err.setTitle(getErrorTitleFor(err.getCode()));
            }

            if (!err.hasErrorDescription()) {
                err.setDescription(getErrorMessageFor(err.getCode()));

            }

            listener.onErrorResponse(this, err);
        }
    }

    @Override
    public String getErrorMessageFor(int errorCode) {
        return App.getLocaleContext().getString(R.string.sl_login_failed_error_message);

    }

    @Override
    public String getErrorTitleFor(int errorCode) {
        return App.getLocaleContext().getString(R.string.sl_login_failed_error_title);

    }

    public static void afterLogin() {
        // The steps run in this order: credentials and the stored user are cleared first, then the
        // installation is flagged and updated, and last the subscription is restarted.
        AWSConfig awsConfig = AWSConfig.getInstance();
        awsConfig.clearCredentials();
        Config.getInstance().clearUser();
        Config.updateNeedToUpdateAppInstallation(true);
        AppSyncDataProvider.updateAppInstallationIfNeeded();
        AppSyncConversationMessageProvider.getInstance().restartSubscription();
    }
}
