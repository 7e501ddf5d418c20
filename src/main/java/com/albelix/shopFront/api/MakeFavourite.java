/*
 * POSTs to shopfront/favourites and reports the response's isFavourite flag to the listener as a
 * Boolean, which is false when the flag is missing.
 */
package com.albelix.shopFront.api;

import org.json.JSONObject;

public class MakeFavourite extends ShopFrontApiClient {

    public MakeFavourite(ResultListener listener) {
        super(listener);
        this.httpMethodName = "POST";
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
