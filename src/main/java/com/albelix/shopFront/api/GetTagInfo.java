/*
 * GETs shopfront/tag/<tagId> and passes the listener a TagInfo parsed from the response: the tag's
 * texts, its high image URL and its items as play list items.
 */
package com.albelix.shopFront.api;

import com.albelix.shopFront.modal.TagInfo;

import org.json.JSONObject;

public class GetTagInfo extends ShopFrontApiClient {
    private final String tagId;

    public GetTagInfo(String tagId, ResultListener listener) {
        super(listener);
        this.tagId = tagId;
        this.httpMethodName = "GET";
    }

    @Override
    public String getPath() {
        return "shopfront/tag/" + tagId;
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        super.handleSuccessResponse(response);
        listener.onSuccessResponse(this, new TagInfo(response));
    }
}
