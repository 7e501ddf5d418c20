/*
 * Posts a payment transaction to the "transaction" path and parses the reply into an
 * MFPaymentStatus. The body JSONObject is read when the request is sent, so the caller fills it
 * beforehand. Its top-level keys are copied one by one into body params. A reply the status model
 * cannot parse is turned into an unknown-error response, which gets localized text before reaching
 * the listener.
 */
package com.albelix.mfClass.api;

import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.mfClass.model.MFPaymentStatus;
import com.albelix.myfitapplib.App;
import com.albelix.tdcleisure.R;

import java.io.IOException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MFPaymentStatusApi extends MFBookingRequest{
    public MFPaymentStatus paymentStatus;
    /**
     * When null or empty at send time, no body params are added.
     */
    public JSONObject body;

    public MFPaymentStatusApi(SLApiClient.ResultListener listener) {
        super(listener);
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
        httpMethodName = "POST";
        // A key whose value cannot be read is logged and skipped; the remaining keys are still
        // added.
        if (this.body != null && this.body.length() > 0) {
            Iterator<String> iterator = this.body.keys();
            while (iterator.hasNext()){
                String key = iterator.next();
                try {
                    this.addBodyParam(key, this.body.get(key));
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public String getPath() {
        return "transaction";
    }

    @Override
    public void handleSuccessResponse(JSONObject jsonObject) {
        super.handleSuccessResponse(jsonObject);
        boolean hasError = false;
        try {
            // The whole response goes to the model. Only JSONException and IOException are caught
            // here; other exceptions leave this method.
            paymentStatus = new MFPaymentStatus(jsonObject);
        } catch (JSONException | IOException e) {
            e.printStackTrace();
            hasError = true;
        }
        // On failure the request's own error object carries the unknown code through
        // handleErrorResponse.
        if (hasError) {
            getError().setCode(MFResponseError.MF_RESPONSE_UNKNOWN_ERROR);
            handleErrorResponse(getError());
        } else {
            if (listener != null) listener.onSuccessResponse(this, this);
        }
    }
    @Override
    public void handleErrorResponse(MFResponseError error) {
        // Missing title and description are filled from the mappings below; with no listener
        // nothing more happens.
        super.handleErrorResponse(error);
        if (listener != null) {
            if (!error.hasErrorTitle()) {
                error.setTitle(getErrorTitleFor(error.getCode()));
            }
            if (!error.hasErrorDescription()) {
                error.setDescription(getErrorMessageFor(error.getCode()));
            }
            listener.onErrorResponse(this,error);
        }
    }

    @Override
    public String getErrorTitleFor(int code) {

        // Unlisted codes return the default unknown-error title, as does
        // MF_RESPONSE_UNKNOWN_ERROR.
        switch (code) {
            default:
                return App.instance().getString(R.string.bl_api_unknown_error_title);
            case MFResponseError.AUTHENTICATION_ERROR:
                return App.instance().getString(R.string.bl_unauthorised_request_title);
            case MFResponseError.MF_REQUEST_NO_NETWORK:
                return App.instance().getString(R.string.default_no_networks_error_title);
            case MFResponseError.MF_RESPONSE_UNKNOWN_ERROR:
                return App.instance().getString(R.string.bl_api_unknown_error_title);
        }
    }

    @Override
    public String getErrorMessageFor(int code) {
        // Same mapping as the titles, returning description resources.
        switch (code) {
            default:
                return App.instance().getString(R.string.bl_api_unknown_error_description);
            case MFResponseError.AUTHENTICATION_ERROR:
                return App.instance().getString(R.string.bl_unauthorised_request_description);
            case MFResponseError.MF_REQUEST_NO_NETWORK:
                return App.instance().getString(R.string.default_no_networks_error_message);
            case MFResponseError.MF_RESPONSE_UNKNOWN_ERROR:
                return App.instance().getString(R.string.bl_api_unknown_error_description);
        }
    }
}
