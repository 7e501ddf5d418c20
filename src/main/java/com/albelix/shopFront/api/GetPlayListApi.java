/*
 * GETs shopfront/<shopFrontId> and hands the listener the blocks built from its widgets array.
 * Before the listener runs, the request copies three feature flags from the response into its
 * public fields, so a listener can read them from the request object it receives.
 */
package com.albelix.shopFront.api;

import com.albelix.shopFront.modal.PlayListSection;

import org.json.JSONObject;

public class GetPlayListApi extends ShopFrontApiClient {
    private final String shopFrontId;
    public boolean completedWorkoutsEnabled;
    public boolean favouritesEnabled;
    public boolean recentlyViewedEnabled;

    public GetPlayListApi(String shopFrontId, ResultListener listener) {
        super(listener);
        this.shopFrontId = shopFrontId;
        this.httpMethodName = "GET";
    }

    @Override
    public String getPath() {
        return "shopfront/" + shopFrontId;
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        super.handleSuccessResponse(response);
        // Flags missing from the response read as false.
        completedWorkoutsEnabled = response.optBoolean("completedWorkoutsEnabled");
        favouritesEnabled = response.optBoolean("favouritesEnabled");
        recentlyViewedEnabled = response.optBoolean("recentlyViewedEnabled");
        listener.onSuccessResponse(this, PlayListSection.fromWidgets(response.optJSONArray("widgets")));
    }
}
