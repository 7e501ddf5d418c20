/*
 * Posts to user/sync/<userId> with a JSON content type and reports the result to the listener. A
 * non-null response with a listener counts as success; otherwise the shared error gets the
 * unknown-error code. On error, the two network codes keep their code-based description, and every
 * other code gets the profile error message.
 */
package com.albelix.api;

import com.albelix.aws.SLApiClient;
import com.albelix.myfitapplib.App;
import com.albelix.tdcleisure.R;

import org.json.JSONObject;

public class MFSyncPartnerProfileRequest extends SLApiClient {
    private String userId;
    public MFSyncPartnerProfileRequest(String userId , ResultListener listener) {
        super(listener);
        this.userId = userId;
        httpMethodName = "POST";
    }

    @Override
    public String getPath() {
        // The user id is appended as-is, so a null id yields the path "user/sync/null".
        return "user/sync/"+userId;
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
        addHeader("Content-Type","application/json");

    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        // When there is no listener, the error path runs, but handleErrorResponse also checks the
        // listener, so nothing is reported.
        if (this.listener != null && response != null) {
            this.listener.onSuccessResponse(this, this);
        }
        else{
            this.getError().setCode(MFResponseError.MF_RESPONSE_UNKNOWN_ERROR);
            handleErrorResponse(getError());
        }
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        if (this.listener != null) {
            if (!error.hasErrorTitle()) {
                // These get calls fill any missing text from the code and store it, so both fields
                // are set before the switch.
                error.setTitle(error.getTitle());
            }
            if (!error.hasErrorDescription()) {
                error.setDescription(error.getDescription());
            }
            // Default is listed first, but Java still matches the two network cases. Only those
            // keep the code-based description; any other code, e.g. MF_REQUEST_TIME_OUT, gets the
            // profile error message.
            switch (error.getCode()) {
                default:
                    error.setDescription(getErrorMessageFor(error.getCode()));
                    break;
                case MFResponseError.MF_REQUEST_NO_NETWORK:
                case MFResponseError.MF_REQUEST_NETWORK_NOT_REACHABLE:
                    break;

            }
            this.listener.onErrorResponse(this, error);
        }
    }

    @Override
    public String getErrorMessageFor(int errorCode) {

        return App.instance().getString(R.string.mf_profile_error_message);

    }

    @Override
    public String getErrorTitleFor(int errorCode) {

        return App.instance().getString(
                R.string.default_unknown_error_title);

    }
}
