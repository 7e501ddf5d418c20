/*
 * Sends a PATCH to the appInstallation resource for the configured installation id and parses the
 * reply into an IAPSubscription. Success depends on the shared error still holding
 * MF_ERROR_CODE_NULL after the base handler runs; otherwise the error path takes over. Whatever
 * the code, the listener receives the generic unknown-error title and message.
 */
package com.albelix.api;

import com.albelix.IAP.IAPSubscription;
import com.albelix.aws.SLApiClient;
import com.albelix.config.Config;
import com.albelix.myfitapplib.App;
import com.albelix.tdcleisure.R;

import org.json.JSONObject;

public class UpdateAppInstallation extends SLApiClient {

    IAPSubscription subscription;
    String subscriptionId ;
    public UpdateAppInstallation(final ResultListener listener) {
        super(listener);
        httpMethodName = "PATCH";
    }

    @Override
    public String getPath() {
        // The id is read from Config each time the path is built, so the path follows the current
        // installation id.
        return "appInstallation/" + Config.getSLAppInstallationId();
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        super.handleSuccessResponse(response);
        // The base handler may record an error on getError(). A non-zero code sends that error to
        // the listener instead and skips parsing.
        if (getError().getCode() != MFResponseError.MF_ERROR_CODE_NULL) {
            handleErrorResponse(getError());
            return;
        }
        response.toString();
        // The subscription is built from the whole response object, not from a nested key.
        subscription =new IAPSubscription(response);

        // The listener receives the request itself as the result.
        this.listener.onSuccessResponse(this,this);
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        super.handleErrorResponse(error);
        if (this.listener != null) {
            // These code-based texts are filled only when missing. The two setters below then
            // replace them with the generic texts in every case, so the listener never sees them.
            if (!error.hasErrorTitle()) {
                error.setTitle(getErrorTitleFor(error.getCode()));
            }
            if (!error.hasErrorDescription()) {
                error.setDescription(getErrorMessageFor(error.getCode()));
            }
            error.setTitle(App.instance().getString(R.string.default_unknown_error_title));
            error.setDescription(App.instance().getString(R.string.default_unknown_error_message));
            this.listener.onErrorResponse(this, error);

        }
    }

        @Override
        public String getErrorMessageFor(int errorCode) {

            // Only the no-network and authentication codes get specific text; every other code
            // gets the unknown-error description. Strings here come from App.instance() rather
            // than the locale context.
            switch (errorCode) {
                case MFResponseError.MF_REQUEST_NO_NETWORK:
                    return App.instance().getString(R.string.default_error_description_no_networks);
                case MFResponseError.AUTHENTICATION_ERROR:
                    return App.instance().getString(R.string.bl_unauthorised_request_description);
                case MFResponseError.MF_RESPONSE_UNKNOWN_ERROR:
                default:
                    return App.instance().getString(R.string.default_error_description_unknown);
            }




        }

    @Override
    public String getErrorTitleFor(int errorCode) {

        switch (errorCode) {
            case MFResponseError.MF_REQUEST_NO_NETWORK:
                return App.instance().getString(R.string.default_error_title_no_networks);
            case MFResponseError.AUTHENTICATION_ERROR:
                return App.instance().getString(R.string.bl_unauthorised_request_title);
            case MFResponseError.MF_RESPONSE_UNKNOWN_ERROR:
            default:
                return App.instance().getString(R.string.default_error_title_unknown);
        }


    }

}
