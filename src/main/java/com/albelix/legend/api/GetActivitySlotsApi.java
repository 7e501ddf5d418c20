/*
 * Requests one page of slots for an activity by POSTing to the slots path. It parses the paging
 * counts and each slot into the public fields, then hands the request itself to the listener as
 * the result. Unreadable JSON is reported through the error path instead.
 */
package com.albelix.legend.api;

import com.albelix.api.MFResponseError;
import com.albelix.legend.modal.ActivitySlot;
import com.albelix.legend.modal.LegendScheduleItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One page of the slots of an activity at a site in a time window (POST {base}/activities/slots); delivers itself.
 */
public class GetActivitySlotsApi extends LegendBaseRequest {

    /**
     * Carried for the caller; nothing in this class reads or sends it.
     */
    public LegendScheduleItem scheduleItem;
    public int totalRecords;
    public int currentPage;
    public ArrayList<ActivitySlot> slots = new ArrayList<>();

    public GetActivitySlotsApi(String baseUrl, Listener listener) {
        super(baseUrl + "/activities/slots", listener);
        setRequestMethod(HTTPMethod.POST);
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        try {
            // Both counts are required; if either is missing, the whole response fails before any
            // slot is read.
            totalRecords = response.getInt("totalRecords");
            currentPage = response.getInt("currentPage");
            JSONArray list = response.getJSONArray("slots");
            for (int i = 0; i < list.length(); i++) {
                slots.add(new ActivitySlot(list.getJSONObject(i)));
            }
        } catch (JSONException e) {
            getError().setCode(MFResponseError.MF_RESPONSE_UNKNOWN_ERROR);
            handleErrorResponse(getError());
            return;
        }
        listener.onSuccessResponse(this, this);
    }
}
