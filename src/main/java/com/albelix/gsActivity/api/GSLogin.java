/*
 * Validates the user's login against the GS API and turns the reply into an AppUser. The
 * responseDocType of the returned JSON decides the outcome. VALIDATE_LOGIN_RESPONSE is success.
 * ERROR_RESPONSE carries an error code and text that are copied into the shared error. Any other
 * document type gives a generic error. A missing error title or description is filled from app
 * strings before the listener sees the error.
 */
package com.albelix.gsActivity.api;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.gsClass.api.GSBaseRequest;
import com.albelix.modal.AppUser;
import com.albelix.myfitapplib.App;
import com.albelix.tdcleisure.R;

import org.json.JSONException;
import org.json.JSONObject;

public class GSLogin extends GSBaseRequest {


    public GSLogin(BaseApiClient.Listener listener) {
        super(null, listener);
        url = Config.getInstance().getGSApi()+"/api/validateLogin";
        // Sent in AUTHENTICATION_NOT_REQUIRED mode, so no stored credentials are demanded.
        isRequiredCredentials = AUTHENTICATION_NOT_REQUIRED;
    }

    public GSLogin(String url, BaseApiClient.Listener listener) {
        super(url, listener);
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
    }

    @Override
    public void handleSuccessResponse(JSONObject dataJson) {
        boolean isSuccess = false;
        AppUser appUser = null;
        try {
            if (dataJson instanceof JSONObject) {
                // The version key is read in two casings; optString returns an empty string when
                // the key is absent, so the second lookup runs only then.
                apiVer = dataJson.optString("apiVer");
                if(apiVer.isEmpty())apiVer = dataJson.optString("ApiVer");
                // Recorded as 200 even when the document turns out to be an ERROR_RESPONSE.
                getError().setHttpStatusCode(200);
                if (dataJson.optString("responseDocType").equals("VALIDATE_LOGIN_RESPONSE")) {
                    //valid user
                    isSuccess = true;
                    //parse App user
                    appUser = AppUser.readFromGS(dataJson);
                } else if (dataJson.optString("responseDocType").equals("ERROR_RESPONSE")) {
                    //invalid user
                    String serverCode = dataJson.getString("errorCode");
                    // Server failures are mapped to AUTHENTICATION_ERROR locally, and the raw
                    // server code is kept separately. If errorCode is missing, getString throws
                    // before this point and the error keeps whatever code it already had.
                    getError().setCode(MFResponseError.AUTHENTICATION_ERROR);
                    getError().setServerSideErrorCode(serverCode);
                    getError().setTitle(dataJson.optString("errorTitle"));
                    getError().setDescription(dataJson.optString("errorDescription"));
                    // For INVALID_LOGIN, app strings fill in only what the server left out. For
                    // other server codes, a missing title or description is filled later by
                    // handleErrorResponse with the generic strings.
                    if(serverCode.equals("INVALID_LOGIN")){
                        if(!getError().hasErrorTitle()){
                            getError().setTitle(App.instance().getString(R.string.GS_LIST_MSGTITLE_INVALID_LOGIN));
                        }
                        if(!getError().hasErrorDescription()) {
                            getError().setDescription(App.instance().getString(R.string.GS_LIST_MSG_INVALID_LOGIN));
                        }
                    }
                }
            }
        } catch (JSONException | NullPointerException e) {
        }
        if (isSuccess) {
            listener.onSuccessResponse(this, appUser);
        } else {
            if (listener != null) {
                // The raw response body is attached for any failure: an ERROR_RESPONSE, an unknown
                // responseDocType, or an exception while parsing.
                getError().setResponseBody(dataJson.toString());
                handleErrorResponse(getError());
            }
        }

    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        if (listener != null) {
            // Works on getError(), while the passed error is what reaches the listener; the two
            // are the same object when called from handleSuccessResponse.
            if (!getError().hasErrorTitle()) {
                getError().setTitle(getErrorTitleFor(getError().getCode()));
            }
            if (!getError().hasErrorDescription()) {
                getError().setDescription(getErrorMessageFor(getError().getCode()));
            }
            listener.onErrorResponse(this, error);
        }

    }

    @Override
    public String getErrorMessageFor(int errorCode) {
        return App.instance().getString(R.string.default_unknown_error_message);
    }

    @Override
    public String getErrorTitleFor(int errorCode) {
        return App.instance().getString(R.string.club_search_default_error_message_title);
    }
}
