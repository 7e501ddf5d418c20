/*
 * Requests one stream's details with GET at stream/{id} through the shop front client and hands
 * the listener a Stream parsed from the response.
 */
package com.albelix.videoPlayer.api;

import com.albelix.shopFront.api.ShopFrontApiClient;
import com.albelix.videoPlayer.Stream;

import org.json.JSONObject;

public class GetStreamInfoApi extends ShopFrontApiClient {
    private final String streamId;

    public GetStreamInfoApi(String streamId, ResultListener listener) {
        super(listener);
        this.streamId = streamId;
        this.httpMethodName = "GET";
    }

    @Override
    public String getPath() {
        return "stream/" + streamId;
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        // The base class handles the response before the listener gets its Stream.
        super.handleSuccessResponse(response);
        listener.onSuccessResponse(this, new Stream(response));
    }
}
