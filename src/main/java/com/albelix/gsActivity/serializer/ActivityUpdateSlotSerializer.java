/*
 * Scans a bookings array for the entry whose bookingRef equals the reference given at construction
 * and reads that entry as a GSScheduleItem. The result is null when the array is missing or no
 * entry matches.
 */
package com.albelix.gsActivity.serializer;

import android.util.Log;

import com.albelix.gsClass.modal.GSScheduleItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The booking of the given reference out of a bookings list, read again after it changed.
 */
public class ActivityUpdateSlotSerializer {

    private final int bookingRef;

    public ActivityUpdateSlotSerializer(int bookingRef) {
        this.bookingRef = bookingRef;
    }

    public GSScheduleItem jsonDeserialize(JSONObject data) {
        GSScheduleItem sessionObject = null;

        try {

            // getJSONArray throws when bookings is missing, and the outer catch turns that into a
            // null result.
            JSONArray sessions = data.getJSONArray("bookings");

            int count = sessions.length();
            Log.d("onSuccessResponse 5",Integer.toString(this.bookingRef));
            // The loop does not stop at a match, so if several entries share the reference the
            // last one wins.
            for (int s = 0; s < count; s++) {

                // An entry without bookingRef, or one that fails in any other way, is skipped and
                // the scan goes on.
                try {
                    JSONObject obj = sessions.getJSONObject(s);
                    int bookingNumber = obj.getInt("bookingRef");
                    Log.d("onSuccessResponse",Integer.toString(bookingNumber));
                    if (bookingNumber==this.bookingRef  ) {
                        // a matching booking must carry an activity object
                        obj.getJSONObject("activity");
                        // The item is created before it is read, so a matching entry whose read
                        // fails still gives a non-null item.
                        sessionObject = new GSScheduleItem();
                        try {
                            sessionObject.readFromBookingResponse(obj);

                        } catch (Exception error) {

                        }
                    }
                }
                catch(Exception error)
                {

                }

            }

        } catch (JSONException e) {
            Log.d("ERROR", e.toString());
            e.printStackTrace();
        } catch (Exception e) {

        }
        return sessionObject;
    }
}
