/*
 * Obtains an access token from the GS API token endpoint for the user tied to providerId.
 * willSendRequest looks that user up and sends the stored user name and password as headers.
 * handleSuccessResponse reads jwtToken, stores it on the same user inside a Realm transaction, and
 * records timeValidUntil in tokenExpireTime. Success is reported with this request as the result.
 * Without a user or a token, the error gets the default unknown texts unless the base handler
 * already set a code.
 */
package com.albelix.gsClass.api;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.modal.AppUser;
import com.albelix.myfitapplib.App;
import com.albelix.tdcleisure.R;

import io.realm.Realm;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link GSGetToken}  is responsible for Authenticate User ID
 */
public class GSGetToken extends GSBaseRequest {

    public GSGetToken(BaseApiClient.Listener listener) {
        super(null, listener);
        this.url = Config.getInstance().getGSApi() + "/api/token";
        isRequiredCredentials = AUTHENTICATION_REQUIRED;
    }

    public GSGetToken(String providerId, BaseApiClient.Listener listener) {
        super(providerId, listener);
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();

        // If no user matches providerId, no credential headers are added and the request is sent
        // without them.
        AppUser user = AppUser.getUserByProviderId(providerId);
            if (user != null) {
                addHeader("user", user.getUserName());
                addHeader("pw", user.getPassword());
            }
    }


    @Override
    public void handleSuccessResponse(JSONObject data) {
        super.handleSuccessResponse(data);


        // The flag starts true and is cleared only once a token string has been read, so a missing
        // user or a missing jwtToken ends in the error branch.
        boolean invalidResultError = true;
        final AppUser user = AppUser.getUserByProviderId(providerId);
        if (user != null) {
            try {
                final String token = data.getString("jwtToken");
                if (token != null) {
                    invalidResultError = false;
                    // The write runs inside executeTransaction, as Realm requires for changes to
                    // managed objects, and the user is looked up again inside the callback instead
                    // of reusing the outer reference.
                    Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            AppUser user = AppUser.getUserByProviderId(providerId);
                            if (user != null) {
                                    user.setAccessToken(token);
                            }
                        }
                    });
                }
                // This is read after the token is saved, so a missing timeValidUntil throws into
                // the empty catch while the call still succeeds, leaving tokenExpireTime
                // unchanged.
                tokenExpireTime=data.getLong("timeValidUntil");
            } catch (JSONException e) {
            } catch (NullPointerException e) {
            }
        }

        if (!invalidResultError && listener != null) {
            listener.onSuccessResponse(this, this);
        } else if (invalidResultError) {
            // A code already set by the base handler is kept; only an unset code is replaced with
            // the unknown error and its texts.
            if (getError().getCode() == MFResponseError.MF_ERROR_CODE_NULL) {
                getError().setCode(MFResponseError.MF_RESPONSE_UNKNOWN_ERROR);
                getError().setDescription(getErrorMessageFor(MFResponseError.MF_RESPONSE_UNKNOWN_ERROR));
                getError().setTitle(getErrorTitleFor(MFResponseError.MF_RESPONSE_UNKNOWN_ERROR));
            }
            handleErrorResponse(getError());
        }
    }

    @Override
    public String getErrorMessageFor(int code) {
        return App.instance().getString(R.string.default_unknown_error_message);
    }

    @Override
    public String getErrorTitleFor(int code) {
        return App.instance().getString(R.string.default_unknown_error_title);
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {

        if (listener != null) {
            listener.onErrorResponse(this, error);
        }
    }

}
