/*
 * Requests beacon configuration from the active host for one beacon identified by its uuid, major
 * and minor values. The response JSON is turned into a BeaconConfig for the listener, and any
 * failure is reported through the listener's error callback.
 */
package com.albelix.beacon;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFBaseRequest;
import com.albelix.api.MFResponseError;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;
import com.albelix.tdcleisure.R;

import org.json.JSONObject;

public class BeaconConfigRequest extends MFBaseRequest {

    public BeaconConfigRequest(BaseApiClient.Listener listener, String uuid, Integer major,Integer minor) {
        super(null,listener);
        url = Preferences.getActiveHost(App.instance()) + "/beacon/config/";
        addParam("uuid", uuid);
        addParam("major", major);
        addParam("minor", minor);
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
    }
    @Override
    public void handleSuccessResponse(JSONObject response) {
       try {
           // Any exception while building BeaconConfig, not just a JSON error, sets the
           // unknown-error code and reports through handleErrorResponse.
           BeaconConfig beaconConfig = new BeaconConfig(response);
           listener.onSuccessResponse(this, beaconConfig);
       }
       catch (Exception e) {
           getError().setCode(MFResponseError.MF_RESPONSE_UNKNOWN_ERROR);
           handleErrorResponse(getError());
       }
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        // Passes the shared error from getError, not the argument. In this class they are the same
        // object, since handleSuccessResponse passes getError.
        listener.onErrorResponse(this, getError());
    }

    @Override
    public String getErrorMessageFor(int errorCode) {
        return App.instance().getString(R.string.default_unknown_error_title);
    }

    @Override
    public String getErrorTitleFor(int errorCode) {
        return App.instance().getString(R.string.default_unknown_error_title);
    }

}
