/*
 * Fetches the bookable activities together with the sites and activity types they belong to, by
 * POSTing to the activities path with an optional filter added in willSendRequest. On success,
 * sites are read first and then types, each into an id map, so that every activity can be linked
 * to its Site and LegendActivityType objects. The request then passes itself to the listener. Any
 * missing or malformed field becomes an unknown-error response instead.
 */
package com.albelix.legend.api;

import com.albelix.api.MFResponseError;
import com.albelix.legend.modal.LegendActivityType;
import com.albelix.legend.modal.LegendScheduleItem;
import com.albelix.legend.modal.Site;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The bookable Legend activities with their sites and types (POST {base}/activities with the module's filter);
 * delivers itself. Every site starts shown.
 */
public class ActivityListApi extends LegendBaseRequest {

    /**
     * Optional; when set before firing it is sent as the filter param, and when null it is left
     * out.
     */
    public JSONObject filter;
    public ArrayList<Site> sites = new ArrayList<>();
    public ArrayList<LegendActivityType> types = new ArrayList<>();
    public List<LegendScheduleItem> activities = new ArrayList<>();

    public ActivityListApi(String baseUrl, Listener listener) {
        super(baseUrl + "/activities", listener);
        setRequestMethod(HTTPMethod.POST);
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
        // super runs first, so the member's Authorization header is added before the param.
        if (filter != null) addParam("filter", filter);
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        try {
            Map<String, Site> siteById = new HashMap<>();
            JSONArray list = response.getJSONArray("sites");
            for (int i = 0; i < list.length(); i++) {
                Site site = new Site(list.getJSONObject(i));
                // Every parsed site is marked as shown, so a fresh list hides no site.
                site.canShow = true;
                sites.add(site);
                siteById.put(site.getId(), site);
            }
            Map<String, LegendActivityType> typeById = new HashMap<>();
            list = response.getJSONArray("types");
            for (int i = 0; i < list.length(); i++) {
                LegendActivityType type = new LegendActivityType(list.getJSONObject(i));
                types.add(type);
                typeById.put(type.getId(), type);
            }
            // Activities come last because their siteId and typeId are looked up in the two maps;
            // an id with no match gives a null site or type rather than an error.
            list = response.getJSONArray("activities");
            for (int i = 0; i < list.length(); i++) {
                JSONObject activity = list.getJSONObject(i);
                activities.add(new LegendScheduleItem(activity, siteById.get(activity.getString("siteId")),
                        typeById.get(activity.getString("typeId"))));
            }
        } catch (JSONException e) {
            // A JSON failure part-way keeps whatever was already added to the lists, but the
            // listener receives only the error, because of the return below.
            getError().setCode(MFResponseError.MF_RESPONSE_UNKNOWN_ERROR);
            handleErrorResponse(getError());
            return;
        }
        // The request itself is the result, so the caller reads sites, types and activities off
        // it.
        listener.onSuccessResponse(this, this);
    }
}
