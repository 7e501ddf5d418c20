/*
 * Sends a POST to user/account-delete-confirmation for one user and identity provider, then
 * reports the outcome to the SLApiClient listener. The constructor stores both ids, and
 * willSendRequest adds them to the request after the base setup has run. The response handlers run
 * the base class first and then call the listener. On error, any missing title or description is
 * filled from the code-based lookups below before the listener is called.
 */
package com.albelix.api;

import com.albelix.aws.SLApiClient;
import com.albelix.myfitapplib.App;
import com.albelix.tdcleisure.R;

import org.json.JSONObject;

public class DeleteAccountRequest extends SLApiClient {

    String userId;
    String providerId;
    public DeleteAccountRequest(String userId, String providerId, SLApiClient.ResultListener listener) {
        super(listener);
        httpMethodName = "POST";
        this.userId = userId;
        this.providerId = providerId;
    }
    @Override
    public String getPath() {
        return "user/account-delete-confirmation";
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
        // The user id travels as the "userid" header while the provider id goes in the body. Both
        // are added after super.willSendRequest, so the base setup runs first.
        addHeader("userid",userId);
        addBodyParam("providerId",providerId);
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        super.handleSuccessResponse(response);
        // The request itself is passed as the result; the response JSON is not parsed here.
        listener.onSuccessResponse(this, this);

    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        super.handleErrorResponse(error);
        if (listener != null) {
            // Only missing fields are filled, so a title or description already set on the error
            // is kept. For example, code MF_REQUEST_NO_NETWORK with no title gets the no-network
            // title.
            if (!error.hasErrorTitle()){
             error.setTitle(getErrorTitleFor(error.getCode()));
            }
            if (!error.hasErrorDescription()){
              error.setDescription(getErrorMessageFor(error.getCode()));
            }
            // Last fallback to the generic unknown-error texts if the lookups above left a field
            // null.
            if (error.getTitle() == null){
                error.setTitle(App.getLocaleContext().getString(R.string.default_unknown_error_title));
            }
            if (error.getDescription() == null){
                error.setDescription(App.getLocaleContext().getString(R.string.default_unknown_error_message));
            }
            listener.onErrorResponse(this, error);
        }

    }

    @Override
    public String getErrorMessageFor(int errorCode) {

        // Only the no-network and authentication codes get specific text. Every other code, e.g.
        // MF_REQUEST_TIME_OUT, falls through to the unknown-error description.
        switch (errorCode) {
            case MFResponseError.MF_REQUEST_NO_NETWORK:
            return App.getLocaleContext().getString(R.string.default_error_description_no_networks);
            case MFResponseError.AUTHENTICATION_ERROR:
                return App.getLocaleContext().getString(R.string.bl_unauthorised_request_description);
            case MFResponseError.MF_RESPONSE_UNKNOWN_ERROR:
            default:
                return App.getLocaleContext().getString(R.string.default_error_description_unknown);
        }

    }

    @Override
    public String getErrorTitleFor(int errorCode) {

        switch (errorCode) {
            case MFResponseError.MF_REQUEST_NO_NETWORK:
                return App.getLocaleContext().getString(R.string.default_error_title_no_networks);
            case MFResponseError.AUTHENTICATION_ERROR:
                return App.getLocaleContext().getString(R.string.bl_unauthorised_request_title);
            case MFResponseError.MF_RESPONSE_UNKNOWN_ERROR:
            default:
                return App.getLocaleContext().getString(R.string.default_error_title_unknown);
        }

    }
}
