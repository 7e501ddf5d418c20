/*
 * Sends a POST to the active host's /AppInstallation/addSubscription endpoint. It reports whether
 * the user has agreed to notifications, for this installation id and device UUID. A success
 * response clears Config's user-consent dirty flag and an error sets it, so the flag marks consent
 * the server has not yet accepted. Neither handler calls the listener.
 */
package com.albelix.utils;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFBaseRequest;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;
import com.albelix.myfitapplib.network.DeviceUuidFactory;
import com.albelix.tdcleisure.R;

import org.json.JSONException;
import org.json.JSONObject;

public class UserConsent extends MFBaseRequest {

    public UserConsent(BaseApiClient.Listener listener) {
        // Passes a null URL and builds the real one just below from the active host preference.
        super(null, listener);
        url = Preferences.getActiveHost(App.instance()) + "/AppInstallation/addSubscription";
        setRequestMethod(HTTPMethod.POST);
        addParam("appid", Config.getAppId());
        DeviceUuidFactory du = new DeviceUuidFactory(App.instance());
        addParam("appInstallationId", Config.getInstance().getAppInstallationId());
        addParam("uid", du.getDeviceUuid().toString());
        // Sends the consent value as it stands when the request is built. A change made afterwards
        // needs a new request.
        if (Config.getInstance().getNotificationUserConsent()) {
            addParam("subscribed", true);
        } else {
            addParam("subscribed", false);
        }
    }

    /**
     * Passes on only the URL and listener, so no request parameters are added.
     */
    public UserConsent(String url, BaseApiClient.Listener listener) {
        super(url, listener);
    }

    @Override
    public void handleSuccessResponse(JSONObject jsonObject) {
        try {
            // A missing or malformed data field is caught and ignored, so the dirty flag is still
            // cleared below.
            String data = jsonObject.getString("data");
        } catch (JSONException e) {
        }
        Config.getInstance().setUserConsentDirty(false);
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        Config.getInstance().setUserConsentDirty(true);
    }

    @Override
    public String getErrorMessageFor(int i) {
        return App.instance().getString(R.string.club_search_default_error_message_title);
    }

    @Override
    public String getErrorTitleFor(int i) {
        return App.instance().getString(R.string.default_unknown_error_message);
    }
}
