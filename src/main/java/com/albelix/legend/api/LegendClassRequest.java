/*
 * Loads one page of the class timetable with a GET to the classes path. It parses each entry into
 * a LegendScheduleItem, reads the overall totalRecords, and hands the request itself to the
 * listener. Any JSON error goes to the error path instead of success.
 */
package com.albelix.legend.api;

import com.albelix.api.MFResponseError;
import com.albelix.legend.modal.LegendScheduleItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One page of the Legend class timetable (GET {base}/classes); delivers itself with list and totalRecords.
 */
public class LegendClassRequest extends LegendBaseRequest {

    public ArrayList<LegendScheduleItem> list = new ArrayList<>();
    public int totalRecords;

    public LegendClassRequest(String baseUrl, Listener listener) {
        super(baseUrl + "/classes", listener);
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        try {
            JSONArray items = response.getJSONArray("list");
            for (int i = 0; i < items.length(); i++) {
                list.add(new LegendScheduleItem(items.getJSONObject(i)));
            }
            // Read after the list, so a missing count fails the response even when every item
            // parsed.
            totalRecords = response.getInt("totalRecords");
        } catch (JSONException e) {
            getError().setCode(MFResponseError.MF_RESPONSE_UNKNOWN_ERROR);
            handleErrorResponse(getError());
            return;
        }
        listener.onSuccessResponse(this, this);
    }
}
