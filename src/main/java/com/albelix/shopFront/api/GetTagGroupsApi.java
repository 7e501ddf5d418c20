/*
 * GETs shopfront/<shopFrontId>/filters, parses each entry of the groups array into a
 * TagGroupSection and passes that list to the listener. The response's filterConfigId is stored in
 * a public field first, so a listener can read it from the request it receives.
 */
package com.albelix.shopFront.api;

import com.albelix.shopFront.modal.TagGroupSection;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class GetTagGroupsApi extends ShopFrontApiClient {
    private final String shopFrontId;
    public String filterConfigId;

    public GetTagGroupsApi(String shopFrontId, ResultListener listener) {
        super(listener);
        this.shopFrontId = shopFrontId;
        this.httpMethodName = "GET";
    }

    @Override
    public String getPath() {
        return "shopfront/" + shopFrontId + "/filters";
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        super.handleSuccessResponse(response);
        // Null, not an empty string, when the key is missing.
        filterConfigId = response.optString("filterConfigId", null);
        ArrayList<TagGroupSection> groups = new ArrayList<>();
        JSONArray list = response.optJSONArray("groups");
        for (int i = 0; list != null && i < list.length(); i++) groups.add(new TagGroupSection(list.optJSONObject(i)));
        listener.onSuccessResponse(this, groups);
    }
}
