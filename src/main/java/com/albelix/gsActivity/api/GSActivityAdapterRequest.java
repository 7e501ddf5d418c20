/*
 * Sends an authenticated request to a GS API path and lets the MFResponseFactory passed in
 * classify and parse the reply. On an OK type the reply is read and its model handed to the
 * listener. Any other type becomes an error, whose text comes from the server's errorTitle when
 * present and otherwise from the adapter for that type. Authentication failures keep their code
 * and use the sign-in texts.
 */
package com.albelix.gsActivity.api;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.gsClass.api.GSBaseRequest;
import com.albelix.myfitapplib.App;
import com.albelix.tdcleisure.R;
import com.albelix.utils.MFResponseFactory;

import org.json.JSONObject;

/**
 * A signed-in GS activity call whose answer a response adapter reads: its model on success, else
 * the server's error, a sign-in request when no member is signed in, or the adapter's title and message.
 */
public class GSActivityAdapterRequest extends GSBaseRequest {

    private final MFResponseFactory adapter;

    public GSActivityAdapterRequest(String path, MFResponseFactory adapter, BaseApiClient.Listener listener) {
        super(null, listener);
        url = Config.getInstance().getGSApi() + path;
        this.adapter = adapter;
        // Every request built through this class requires a signed-in member.
        isRequiredCredentials = AUTHENTICATION_REQUIRED;
    }

    @Override
    public void handleSuccessResponse(JSONObject dataJson) {
        super.handleSuccessResponse(dataJson);
        // The adapter, not the HTTP status, decides whether this reply counts as a success.
        int type = adapter.getResponseType(dataJson);
        if (type == MFResponseFactory.MF_RESPONSE_TYPE_OK) {
            try {
                adapter.readIO(dataJson);
            } catch (Exception e) {
            }
            listener.onSuccessResponse(this, adapter.getModal(dataJson));
            return;
        }
        // Every code except the authentication error becomes MF_RESPONSE_UNKNOWN_ERROR, so
        // listeners can tell apart only sign-in failures.
        if (getError().getCode() != MFResponseError.AUTHENTICATION_ERROR) {
            getError().setCode(MFResponseError.MF_RESPONSE_UNKNOWN_ERROR);
        }
        // If the server sent an errorTitle, its text stays in place; otherwise the title and
        // description come from the adapter for this response type.
        if (dataJson.optString("errorTitle").isEmpty()) {
            getError().setTitle(adapter.getErrorTitleFor(type));
            getError().setDescription(adapter.getErrorMessageFor(type));
        }
        handleErrorResponse(getError());
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        if (listener != null) {
            listener.onErrorResponse(this, withOwnText(error));
        }
    }

    @Override
    public String getErrorMessageFor(int errorCode) {
        // Every code other than the authentication error reuses the adapter's network-error text.
        if (errorCode == MFResponseError.AUTHENTICATION_ERROR) {
            return App.instance().getString(R.string.gs_activity_booking_list_not_logged_in_error_description);
        }
        return adapter.getErrorMessageFor(MFResponseFactory.MF_RESPONSE_TYPE_NETWORK_ERROR);
    }

    @Override
    public String getErrorTitleFor(int errorCode) {
        if (errorCode == MFResponseError.AUTHENTICATION_ERROR) {
            return App.instance().getString(R.string.gs_activity_login_title);
        }
        return adapter.getErrorTitleFor(MFResponseFactory.MF_RESPONSE_TYPE_NETWORK_ERROR);
    }
}
