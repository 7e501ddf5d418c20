/*
 * Sends a POST to a partner path built from providerId and expects a "profile" object in the
 * answer. That object is kept in the public profileResponse field and passed to the listener.
 * Without it, the request reports an unknown-error code through handleErrorResponse, which keeps
 * any title or description the error already has and fills in only the missing ones.
 */
package com.albelix.membership;

import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.myfitapplib.App;
import com.albelix.tdcleisure.R;

import org.json.JSONObject;

/**
 * Fetches the member's profile from a partner system (POST partner/{providerId}/profile) to sync it to the MF user.
 */
public class MFPartnerProfileRequest extends SLApiClient {

    private final String providerId;
    public JSONObject profileResponse;

    public MFPartnerProfileRequest(String providerId, int clubId, ResultListener listener) {
        super(listener);
        this.providerId = providerId;
        this.httpMethodName = "POST";
    }

    @Override
    public String getPath() {
        return "partner/" + providerId + "/profile";
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        // optJSONObject returns null both when "profile" is absent and when it is not an object,
        // so both cases take the error branch.
        profileResponse = response.optJSONObject("profile");
        if (profileResponse != null) {
            listener.onSuccessResponse(this, profileResponse);
        } else {
            getError().setCode(MFResponseError.MF_RESPONSE_UNKNOWN_ERROR);
            handleErrorResponse(getError());
        }
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        if (!error.hasErrorTitle()) error.setTitle(getErrorTitleFor(error.getCode()));
        // The filled-in description is always the fixed partner-profile text, whatever the error
        // code.
        if (!error.hasErrorDescription()) error.setDescription(App.instance().getString(R.string.legend_partner_profile_error));
        listener.onErrorResponse(this, error);
    }
}
