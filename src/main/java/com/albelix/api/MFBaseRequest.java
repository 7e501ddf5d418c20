package com.albelix.api;

import java.io.IOException;

import okhttp3.Response;

/**
 * Base of the requests to the app's main API at Preferences.getActiveHost(). Transport and HTTP
 * failures are handed to handleErrorResponse once the base class has filled in getError().
 */
public abstract class MFBaseRequest extends BaseApiClient {

    public MFBaseRequest(String url, Listener listener) {
        super(url, listener);
    }

    @Override
    public void didReceiveErrorResponse(IOException err, Response response) {
        super.didReceiveErrorResponse(err, response);
        if (getError().getCode() == MFResponseError.MF_ERROR_CODE_NULL) {
            getError().setCode(MFResponseError.MF_RESPONSE_UNKNOWN_ERROR);
        }
        handleErrorResponse(getError());
    }
}
