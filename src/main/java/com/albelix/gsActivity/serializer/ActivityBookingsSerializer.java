package com.albelix.gsActivity.serializer;

import com.albelix.gsActivity.adapter.MyBookingsListAdapter;
import com.albelix.gsClass.modal.GSScheduleItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Date;

/**
 * Splits a bookings answer into upcoming and history lists by comparing each start time with the
 * current time.
 */
public class ActivityBookingsSerializer {

    public MyBookingsListAdapter.BookingsData jsonDeserialize(JSONObject doc) {
        MyBookingsListAdapter.BookingsData data = new MyBookingsListAdapter.BookingsData();
        JSONArray bookings = doc.optJSONArray("bookings");
        // One now is taken for the whole loop, so every booking is compared with the same instant.
        Date now = new Date();
        // A missing bookings array leaves both lists empty.
        for (int i = 0; bookings != null && i < bookings.length(); i++) {
            try {
                // A booking that fails to read, or has no start time, is skipped without stopping
                // the rest.
                GSScheduleItem item = new GSScheduleItem().readFromBookingResponse(bookings.getJSONObject(i));
                (item.getStartTime().before(now) ? data.history : data.upcoming).add(item);
            } catch (Exception e) {
            }
        }
        return data;
    }
}
