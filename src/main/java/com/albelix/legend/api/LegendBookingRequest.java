package com.albelix.legend.api;

import com.albelix.api.MFResponseError;
import com.albelix.legend.modal.LegendScheduleItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The member's Legend bookings: GET {base}/bookings lists them (list), POST {base}/bookings books a class and
 * POST {base}/bookings/cancel cancels one (item: the class as it is now). Delivers itself.
 */
public class LegendBookingRequest extends LegendBaseRequest {

    public ArrayList<LegendScheduleItem> list = new ArrayList<>();
    public LegendScheduleItem item;

    public LegendBookingRequest(String url, Listener listener) {
        super(url, listener);
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        try {
            if (response.has("item")) {
                item = new LegendScheduleItem(response.getJSONObject("item"));
            } else {
                JSONArray items = response.getJSONArray("list");
                for (int i = 0; i < items.length(); i++) {
                    list.add(new LegendScheduleItem(items.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            getError().setCode(MFResponseError.MF_RESPONSE_UNKNOWN_ERROR);
            handleErrorResponse(getError());
            return;
        }
        listener.onSuccessResponse(this, this);
    }
}
