/*
 * Sends DELETE to shopfront/favourites and gives the listener the response's isFavourite flag as a
 * Boolean, which reads false when the key is missing.
 */
package com.albelix.shopFront.api;

import org.json.JSONObject;

public class MakeUnFavourite extends ShopFrontApiClient {

    public MakeUnFavourite(ResultListener listener) {
        super(listener);
        this.httpMethodName = "DELETE";
    }

    @Override
    public String getPath() {
        return "shopfront/favourites";
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        super.handleSuccessResponse(response);
        listener.onSuccessResponse(this, response.optBoolean("isFavourite"));
    }
}
