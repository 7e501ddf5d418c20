package com.albelix.module;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * Module for the shop front (video library).
 */
@Parcel
public class ShopFrontModule extends Module {

    protected String shopFrontId;
    protected boolean completedWorkoutsEnabled;
    protected boolean favouritesEnabled;
    protected boolean recentlyViewedEnabled;
    //filter (discovery) tab shown
    public boolean discoveryEnabled;

    public ShopFrontModule() {
    }

    public ShopFrontModule(JSONObject jsonObject) throws IOException, JSONException {
        super(jsonObject);
        try {
            if (!jsonObject.isNull("shopFrontId"))
                shopFrontId = jsonObject.getString("shopFrontId");
        } catch (JSONException ignored) {
        }
        completedWorkoutsEnabled = jsonObject.optBoolean("completedWorkoutsEnabled");
        favouritesEnabled = jsonObject.optBoolean("favouritesEnabled");
        recentlyViewedEnabled = jsonObject.optBoolean("recentlyViewedEnabled");
        discoveryEnabled = jsonObject.optBoolean("discoveryEnabled");
    }

    public String getShopFrontId() {
        return shopFrontId;
    }

    public boolean isCompletedWorkoutsEnabled() {
        return completedWorkoutsEnabled;
    }

    public boolean isFavouritesEnabled() {
        return favouritesEnabled;
    }

    public boolean isRecentlyViewedEnabled() {
        return recentlyViewedEnabled;
    }
}
