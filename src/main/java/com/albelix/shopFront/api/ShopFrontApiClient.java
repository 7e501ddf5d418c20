/*
 * Base for the shop front requests: each subclass sets its HTTP method and path and turns the JSON
 * reply into model objects for the listener. All errors go through one shared handler, which fills
 * a missing title or description from the error code before it passes the error on. Both the
 * handler and the items helper tolerate absent input: no listener means the error is dropped, and
 * a null array means an empty list.
 */
package com.albelix.shopFront.api;

import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.shopFront.modal.PlayListItem;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * Shop front requests: errors reach the listener with a title and description.
 */
public abstract class ShopFrontApiClient extends SLApiClient {

    public ShopFrontApiClient(ResultListener listener) {
        super(listener);
    }

    @Override
    public void handleErrorResponse(MFResponseError e) {
        super.handleErrorResponse(e);
        if (!e.hasErrorTitle()) e.setTitle(getErrorTitleFor(e.getCode()));
        if (!e.hasErrorDescription()) e.setDescription(getErrorMessageFor(e.getCode()));
        if (listener != null) listener.onErrorResponse(this, e);
    }

    /**
     * Returns an empty list when list is null; filterResults picks the factory used for every
     * entry.
     */
    protected static ArrayList<PlayListItem> items(JSONArray list, boolean filterResults) {
        ArrayList<PlayListItem> items = new ArrayList<>();
        for (int i = 0; list != null && i < list.length(); i++) {
            items.add(filterResults ? PlayListItem.fromFilterResults(list.optJSONObject(i)) : new PlayListItem(list.optJSONObject(i)));
        }
        return items;
    }
}
