/*
 * Requests shopfront/favourites with GET and passes the listener the response's data array as play
 * list items built with the plain constructor, not the filter-result form.
 */
package com.albelix.shopFront.api;

import org.json.JSONObject;

public class GetFavVideos extends ShopFrontApiClient {

    public GetFavVideos(ResultListener listener) {
        super(listener);
        this.httpMethodName = "GET";
    }

    @Override
    public String getPath() {
        return "shopfront/favourites";
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        super.handleSuccessResponse(response);
        listener.onSuccessResponse(this, items(response.optJSONArray("data"), false));
    }
}
