/*
 * Fetches the GS global info document and gives the listener the GlobalInfoSerializer it was
 * deserialized into. Unlike most requests in this package, its error handler fills in a missing
 * title or description from code-specific strings before reporting. A listener therefore gets text
 * even when the server sent none.
 */
package com.albelix.gsActivity.api;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.gsActivity.serializer.GlobalInfoSerializer;
import com.albelix.gsClass.api.GSBaseRequest;
import com.albelix.myfitapplib.App;
import com.albelix.tdcleisure.R;

import org.json.JSONObject;

public class GSGlobalInfoApi extends GSBaseRequest {
    private GlobalInfoSerializer model;

    public GSGlobalInfoApi(BaseApiClient.Listener listener) {
        super(null, listener);
        url = Config.getInstance().getGSApi()+"/api/globalInfo";
        isRequiredCredentials = AUTHENTICATION_REQUIRED_IF_AVAILABLE;
    }

    public GSGlobalInfoApi(String url, BaseApiClient.Listener listener) {
        super(url, listener);
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
    }

    @Override
    public void handleSuccessResponse(JSONObject dataJson) {
        super.handleSuccessResponse(dataJson);
        try {

            // model is created before deserializing, so it is non-null once this line runs. A
            // failure inside jsonDeserialize is swallowed and still reaches the success branch
            // with a partly filled model; the null check below fires only if the constructor
            // throws.
            model = new GlobalInfoSerializer();
            model.jsonDeserialize(dataJson);
        } catch (Exception e) {

        }
        if (model == null) {
            getError().setCode(MFResponseError.MF_RESPONSE_UNKNOWN_ERROR);
            handleErrorResponse(getError());
        }else{
            listener.onSuccessResponse(this, model);
        }
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        if (listener != null) {
            // Title and description already on the error take priority; only the missing ones are
            // looked up by the error's code.
            if (!error.hasErrorTitle()) {
                error.setTitle(getErrorTitleFor(error.getCode()));
            }
            if (!error.hasErrorDescription()) {
                error.setDescription(getErrorMessageFor(error.getCode()));
            }
            listener.onErrorResponse(this, error);
        }

    }


    @Override
    public String getErrorTitleFor(int errorCode) {

        // NO_NETWORK and AUTHENTICATION_ERROR get their own strings; every other code,
        // MF_RESPONSE_UNKNOWN_ERROR included, falls to the generic list error.
        switch (errorCode) {
            case MFResponseError.MF_REQUEST_NO_NETWORK:
                return App.instance().getString(R.string.gs_activity_list_network_error_title);

            case MFResponseError.AUTHENTICATION_ERROR:
                return App.instance().getString(R.string.gs_activity_invalid_login_error_title_booking_list);

            case MFResponseError.MF_RESPONSE_UNKNOWN_ERROR:
            default:
                return App.instance().getString(R.string.gs_activity_list_unknown_error_title);
        }
    }

    @Override
    public String getErrorMessageFor(int errorCode) {
        // Mirrors the title switch case for case, so a title and its summary always match.
        switch (errorCode) {
            case MFResponseError.MF_REQUEST_NO_NETWORK:
                return App.instance().getString(R.string.gs_activity_list_network_error_summary);

            case MFResponseError.AUTHENTICATION_ERROR:
                return App.instance().getString(R.string.gs_activity_invalid_login_error_description_booking_list);

            case MFResponseError.MF_RESPONSE_UNKNOWN_ERROR:
            default:
                return App.instance().getString(R.string.gs_activity_list_unknown_error_summary);
        }
    }
}
