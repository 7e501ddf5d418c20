/*
 * POSTs to home/dynamicTiles plus the caller's path through the SL API client. It hands the
 * listener the response's data object, or the whole response when there is none.
 */
package com.albelix.home;

import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;

import org.json.JSONObject;

/**
 * Fetches the values of the dynamic home tiles; the body and the answer are keyed by tile id.
 */
public class DynamicHomeTileRequest extends SLApiClient {

    private final String path;

    public DynamicHomeTileRequest(String path, ResultListener listener) {
        super(listener);
        this.path = path;
        httpMethodName = "POST";
    }

    @Override
    public String getPath() {
        // path is appended with no separator; e.g. "/abc" gives home/dynamicTiles/abc, and an
        // empty path gives home/dynamicTiles.
        return "home/dynamicTiles" + path;
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        super.handleSuccessResponse(response);
        // After super has handled the body, a non-zero code from getError() sends the call down
        // the error path and skips the success callback.
        if (getError().getCode() != 0) {
            handleErrorResponse(getError());
            return;
        }
        JSONObject data = response.optJSONObject("data");
        listener.onSuccessResponse(this, data != null ? data : response);
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        listener.onErrorResponse(this, error);
    }
}
