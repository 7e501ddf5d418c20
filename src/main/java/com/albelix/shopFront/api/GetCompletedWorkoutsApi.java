/*
 * Requests shopfront/completed with GET and passes the listener the entries of the response's data
 * array as plain play list items, or an empty list when data is absent.
 */
package com.albelix.shopFront.api;

import org.json.JSONObject;

public class GetCompletedWorkoutsApi extends ShopFrontApiClient {

    public GetCompletedWorkoutsApi(ResultListener listener) {
        super(listener);
        this.httpMethodName = "GET";
    }

    @Override
    public String getPath() {
        return "shopfront/completed";
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        super.handleSuccessResponse(response);
        listener.onSuccessResponse(this, items(response.optJSONArray("data"), false));
    }
}
