/*
 * POSTs to the SL API's licence/check path. It parses the reply's body object into a
 * LicenceResponse, keeps it in licenceResponse and hands it to the listener.
 */
package com.albelix.utils;

import com.albelix.aws.SLApiClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the SL API whether the member may do an action (open a module, log in a master identity).
 */
public class LicenceCheckRequest extends SLApiClient {

    public LicenceResponse licenceResponse;

    public LicenceCheckRequest(ResultListener listener) {
        super(listener);
        httpMethodName = "POST";
    }

    @Override
    public String getPath() {
        return "licence/check";
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        super.handleSuccessResponse(response);
        if (getError().getCode() == 0) {
            try {
                // A reply with no body object, or a body without licenceStatus, throws here; the
                // code is then set to 1004 and the request takes the error path.
                licenceResponse = new LicenceResponse(response.getJSONObject("body"));
                listener.onSuccessResponse(this, licenceResponse);
                return;
            } catch (JSONException e) {
                getError().setCode(1004);
            }
        }
        handleErrorResponse(getError());
    }

    @Override
    public void handleErrorResponse(com.albelix.api.MFResponseError error) {
        // A missing title and description are filled in from the error code before the listener
        // sees the error.
        if (!error.hasErrorTitle()) error.setTitle(getErrorTitleFor(error.getCode()));
        if (!error.hasErrorDescription()) error.setDescription(getErrorMessageFor(error.getCode()));
        listener.onErrorResponse(this, error);
    }
}
