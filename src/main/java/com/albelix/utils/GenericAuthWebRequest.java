/*
 * Asks the SL API for the web login page of one identity provider and hands its URL to the
 * listener as a string. The path carries the provider id. Any failure, including an answer with no
 * URL, reaches the listener as an MFResponseError.
 */
package com.albelix.utils;

import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;

import org.json.JSONObject;

/**
 * The address of the web login page of an identity provider; its answer is that URL.
 */
public class GenericAuthWebRequest extends SLApiClient {

    private final String providerId;

    public GenericAuthWebRequest(String providerId, ResultListener listener) {
        super(listener);
        this.providerId = providerId;
    }

    @Override
    public String getPath() {
        return "auth/web/" + providerId;
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        super.handleSuccessResponse(response);
        // optString yields an empty string when the key is missing, so a missing URL and an empty
        // one both count as no data.
        String url = response.optString("url");
        if (getError().getCode() == 0 && url.isEmpty()) getError().setCode(MFResponseError.MF_RESPONSE_NO_DATA_FOUND);
        if (getError().getCode() != 0) {
            handleErrorResponse(getError());
            return;
        }
        listener.onSuccessResponse(this, url);
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        // A title and description sent by the server are kept; only missing ones are filled in
        // from the error code.
        if (!error.hasErrorTitle()) error.setTitle(getErrorTitleFor(error.getCode()));
        if (!error.hasErrorDescription()) error.setDescription(getErrorMessageFor(error.getCode()));
        listener.onErrorResponse(this, error);
    }
}
