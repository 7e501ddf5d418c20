/*
 * Trades the code that a web login page returned for the identity it ended with, through the SL
 * API. On success it stores that identity as an AppUser of the web provider type under the current
 * account. It then passes the request itself to the listener, so callers read memberId, username
 * and providerId from its public fields. Failures go to the listener as an MFResponseError.
 */
package com.albelix.utils;

import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.config.Config;
import com.albelix.modal.AppUser;

import org.json.JSONObject;

/**
 * The identity a web login ended with, for the code the login page handed back; it is kept as
 * the member's identity of that provider.
 */
public class GetUserForCodeRequest extends SLApiClient {

    private final String code;
    public String memberId;
    public String username;
    public String providerId;

    public GetUserForCodeRequest(String code, ResultListener<GetUserForCodeRequest> listener) {
        super(listener);
        this.code = code;
    }

    @Override
    public String getPath() {
        return "auth/code/" + code;
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        super.handleSuccessResponse(response);
        memberId = response.optString("memberId", null);
        username = response.optString("username", null);
        providerId = response.optString("providerId", null);
        // memberId and providerId are required, while username may be absent; an error code
        // already set by the superclass takes precedence over this no-data check.
        if (getError().getCode() == 0 && (memberId == null || providerId == null)) {
            getError().setCode(MFResponseError.MF_RESPONSE_NO_DATA_FOUND);
        }
        if (getError().getCode() != 0) {
            handleErrorResponse(getError());
            return;
        }
        // The user is saved before the listener runs, so the identity is already stored when the
        // listener reacts.
        AppUser user = new AppUser();
        user.setProviderId(providerId);
        user.setProviderType(AppUser.APP_USER_PROVIDER_TYPE_WEB);
        user.setMemberId(memberId);
        user.setUserName(username);
        user.setAccountId(Config.getCurrentAccountId());
        user.save();
        listener.onSuccessResponse(this, this);
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        if (!error.hasErrorTitle()) error.setTitle(getErrorTitleFor(error.getCode()));
        if (!error.hasErrorDescription()) error.setDescription(getErrorMessageFor(error.getCode()));
        listener.onErrorResponse(this, error);
    }
}
