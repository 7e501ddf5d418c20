/*
 * Turns a booking answer into a GSActivityBook and keeps the whole JSON as the success response.
 */
package com.albelix.gsActivity.serializer;

import android.util.Log;

import com.albelix.gsActivity.entity.GSActivityBook;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityBookSerializer {

    public GSActivityBook jsonDeserialize(JSONObject dataJson) {
        GSActivityBook activityBook = new GSActivityBook();
        try
        {
            // bookingRef and paymentRequired are required. If bookingRef is missing nothing is
            // set, and if paymentRequired is missing only the reference is set. Either way an
            // object is still returned, never null.
            activityBook.setBookingRef(dataJson.getInt("bookingRef"));
            activityBook.setPaymentRequired(dataJson.getBoolean("paymentRequired"));
            // Missing titles become empty strings.
            activityBook.setSuccessTitle(dataJson.optString("successTitle"));
            activityBook.setSuccessDescription(dataJson.optString("successDescription"));
            activityBook.setSuccessResponseObject(dataJson);

        }
        catch (JSONException je) {
            Log.d("ERROR",je.toString());
            je.printStackTrace();

        }
        return activityBook;
    }
}
