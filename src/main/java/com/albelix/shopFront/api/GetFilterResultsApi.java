/*
 * POSTs to shopfront/<collectionId>/filter and hands the listener the response's data array as
 * play list items.
 */
package com.albelix.shopFront.api;

import org.json.JSONObject;

public class GetFilterResultsApi extends ShopFrontApiClient {
    private final String collectionId;

    public GetFilterResultsApi(String collectionId, ResultListener listener) {
        super(listener);
        this.collectionId = collectionId;
        this.httpMethodName = "POST";
    }

    @Override
    public String getPath() {
        return "shopfront/" + collectionId + "/filter";
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        super.handleSuccessResponse(response);
        // Passing true builds each entry with PlayListItem.fromFilterResults instead of the plain
        // PlayListItem constructor.
        listener.onSuccessResponse(this, items(response.optJSONArray("data"), true));
    }
}
