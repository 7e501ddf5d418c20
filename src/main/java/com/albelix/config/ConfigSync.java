/*
 * Fetches the app configuration from the active host's /config/app endpoint, with the app id as a
 * parameter, and hands the response's data object to Config. On success the listener receives the
 * Config instance. A response without a data object becomes an unknown error and goes down the
 * error path instead.
 */
package com.albelix.config;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFBaseRequest;
import com.albelix.api.MFResponseError;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;
import com.albelix.tdcleisure.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the app's configuration (API addresses, features) from the main API into Config.
 */
public class ConfigSync extends MFBaseRequest {

    public ConfigSync(BaseApiClient.Listener<Config> listener) {
        super(Preferences.getActiveHost(App.instance()) + "/config/app", listener);
        addParam("appid", Config.getAppId());
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        try {
            Config.getInstance().readFromJson(response.getJSONObject("data"));
        } catch (JSONException e) {
            // Marks the request's error as unknown and routes it through handleErrorResponse; the
            // return keeps the listener from also getting a success.
            getError().setCode(MFResponseError.MF_RESPONSE_UNKNOWN_ERROR);
            handleErrorResponse(getError());
            return;
        }
        listener.onSuccessResponse(this, Config.getInstance());
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        listener.onErrorResponse(this, error);
    }

    @Override
    public String getErrorMessageFor(int errorCode) {
        // Every error code maps to the same generic message and title, taken from App's locale
        // context.
        return App.getLocaleContext().getString(R.string.default_unknown_error_message);
    }

    @Override
    public String getErrorTitleFor(int errorCode) {
        return App.getLocaleContext().getString(R.string.default_unknown_error_title);
    }
}
