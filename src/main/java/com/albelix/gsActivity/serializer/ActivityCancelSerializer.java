/*
 * Reads the booking reference from a cancel answer; it is 0 when missing or not a number.
 */
package com.albelix.gsActivity.serializer;

import com.albelix.gsActivity.entity.ActivityCancel;

import org.json.JSONObject;

public class ActivityCancelSerializer {

    public ActivityCancel jsonDeserialize(JSONObject doc) {
        ActivityCancel cancel = new ActivityCancel();
        cancel.bookingRef = doc.optInt("bookingRef");
        return cancel;
    }
}
