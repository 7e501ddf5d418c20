/*
 * GETs shopfront/livestreams/<collectionId> and passes the listener one PlayListSection parsed
 * from the whole response, so the response itself is read as a single widget with its style,
 * header and items.
 */
package com.albelix.shopFront.api;

import com.albelix.shopFront.modal.PlayListSection;

import org.json.JSONObject;

public class GetLiveStreamsApi extends ShopFrontApiClient {
    private final String collectionId;

    public GetLiveStreamsApi(String collectionId, ResultListener listener) {
        super(listener);
        this.collectionId = collectionId;
        this.httpMethodName = "GET";
    }

    @Override
    public String getPath() {
        return "shopfront/livestreams/" + collectionId;
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        super.handleSuccessResponse(response);
        listener.onSuccessResponse(this, new PlayListSection(response));
    }
}
