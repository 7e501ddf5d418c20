/*
 * Posts one GS activity event to the /log/gs path of the currently active host, tagged with the
 * enum constant's name as the type parameter. Success and failure go straight to the listener when
 * there is one. Every error code maps to the generic unknown-error title and message.
 */
package com.albelix.gsClass.api;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFBaseRequest;
import com.albelix.api.MFResponseError;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;
import com.albelix.tdcleisure.R;
import com.albelix.utils.GSErrorLog;

import org.json.JSONObject;

/**
 * Reports a GS list or availability event to the app's main API; the answer is not used.
 */
public class GSLogApi extends MFBaseRequest {

    public GSLogApi(BaseApiClient.Listener listener, GSErrorLog.GSActivityLogTypes type) {
        super(Preferences.getActiveHost(App.instance()) + "/log/gs", listener);
        // name() sends the constant's Java name, so renaming a GSActivityLogTypes constant changes
        // what the server receives.
        addParam("type", type.name());
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        if (listener != null) listener.onSuccessResponse(this, response);
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        if (listener != null) listener.onErrorResponse(this, error);
    }

    @Override
    public String getErrorMessageFor(int code) {
        return App.instance().getString(R.string.default_error_description_unknown);
    }

    @Override
    public String getErrorTitleFor(int code) {
        return App.instance().getString(R.string.default_error_title_unknown);
    }
}
