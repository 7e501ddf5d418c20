/*
 * GETs shopfront/<shopFrontId>/mylib and passes the listener the blocks that
 * PlayListSection.fromWidgets builds from the widgets array, or an empty list if the array is
 * missing.
 */
package com.albelix.shopFront.api;

import com.albelix.shopFront.modal.PlayListSection;

import org.json.JSONObject;

public class GetMylibApi extends ShopFrontApiClient {
    private final String shopFrontId;

    public GetMylibApi(String shopFrontId, ResultListener listener) {
        super(listener);
        this.shopFrontId = shopFrontId;
        this.httpMethodName = "GET";
    }

    @Override
    public String getPath() {
        return "shopfront/" + shopFrontId + "/mylib";
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        super.handleSuccessResponse(response);
        listener.onSuccessResponse(this, PlayListSection.fromWidgets(response.optJSONArray("widgets")));
    }
}
