/*
 * Fetches the address of a registration page from the active host's /EasySolution/getRegisterUrl
 * endpoint, with url fixed at construction. handleSuccessResponse stores data.registerUrl and
 * passes the request itself to the listener, which reads the address through getRegisterUrl. When
 * no address was found, or the request failed, handleErrorResponse fills any missing title and
 * description by error code before notifying the listener.
 */
package com.albelix.esWeb;

import android.util.Log;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFBaseRequest;
import com.albelix.api.MFResponseError;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;
import com.albelix.tdcleisure.R;

import org.json.JSONObject;

public class ESRegisterUrlRequest extends MFBaseRequest {
    private String registerUrl;
    private String baseUrl;

    public ESRegisterUrlRequest(BaseApiClient.Listener listener) {
        super(null, listener);
        // The host is read once here, so a later change of active host does not affect this
        // request.
        baseUrl = Preferences.getActiveHost(App.instance());
        url = baseUrl + "/EasySolution/getRegisterUrl";
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
    }

    @Override
    public void handleSuccessResponse(JSONObject jsonData) {
        try {
            // A missing data object throws into the silent outer catch, and a missing registerUrl
            // is logged by the inner one. Either way registerUrl stays null and the error path
            // below runs.
            JSONObject jsonObject = jsonData.getJSONObject("data");
            try {
                this.registerUrl = jsonObject.getString("registerUrl");
                Log.d("register url",registerUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (this.listener != null && this.registerUrl != null) {
                this.listener.onSuccessResponse(this, this);
            }
        } catch (Exception e) {
        }
        // Runs after any success callback, but only when no URL was stored.
        if (this.registerUrl == null)
            handleErrorResponse(this.getError());

    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        if (this.listener != null) {
            // Texts already on the error are kept. With no listener, the error is neither
            // completed nor reported.
            if (!error.hasErrorTitle())
                error.setTitle(getErrorTitleFor(error.getCode()));
            if (!error.hasErrorDescription())
                error.setDescription(getErrorMessageFor(error.getCode()));
            listener.onErrorResponse(this, error);
        }
    }

    @Override
    public String getErrorTitleFor(int errorCode) {
        switch (errorCode) {
            case MFResponseError.MF_REQUEST_NO_NETWORK:
                return App.instance().getString(R.string.default_no_networks_error_title);
            case MFResponseError.MF_RESPONSE_UNKNOWN_ERROR:
                return App.instance().getString(R.string.es_get_register_url_faild_title);
        }
        return App.instance().getString(R.string.es_get_register_url_faild_title);
    }

    @Override
    public String getErrorMessageFor(int errorCode) {
        switch (errorCode) {
            case MFResponseError.MF_REQUEST_NO_NETWORK:
                return App.instance().getString(R.string.default_no_networks_error_message);
            case MFResponseError.MF_RESPONSE_UNKNOWN_ERROR:
                return App.instance().getString(R.string.es_get_register_url_faild_message);
        }
        return App.instance().getString(R.string.es_get_register_url_faild_message);
    }

    public String getRegisterUrl() {
        return registerUrl;
    }
}
