/*
 * Built from one slot object of an availability answer. The bookable item id is passed in because
 * the slot is read inside its item's JSON. Parceler copies the package-private fields and uses the
 * empty constructor. Callers set the activity and showBook afterwards.
 */
package com.albelix.gsActivity.entity;

import com.albelix.gsClass.modal.GSScheduleItem;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

import java.util.Date;

/**
 * A time on a bookable item with its free places and price.
 */
@Parcel
public class GSSlot {

    public enum GsActivitySlotStatus {
        GS_ACTIVITY_SLOT_AVAILABLE,
        GS_ACTIVITY_SLOT_FULL
    }

    String id;
    String bookableItemId;
    Date startTime;
    int spaces;
    double price;
    boolean showBook;
    GSScheduleItem activity;

    public GSSlot() {
    }

    public GSSlot(JSONObject obj, String bookableItemId) throws JSONException {
        id = obj.getString("id");
        this.bookableItemId = bookableItemId;
        // startUTC is in seconds since the epoch and Date takes milliseconds, so 60 becomes 60000.
        startTime = new Date(obj.getLong("startUTC") * 1000);
        // A missing spaces field reads as 0, which getSlotStatus treats as full.
        spaces = obj.optInt("spaces");
        price = obj.optDouble("price", 0);
    }

    /**
     * Any positive count is available; zero or negative counts are full.
     */
    public GsActivitySlotStatus getSlotStatus() {
        return spaces > 0 ? GsActivitySlotStatus.GS_ACTIVITY_SLOT_AVAILABLE : GsActivitySlotStatus.GS_ACTIVITY_SLOT_FULL;
    }

    public String getId() {
        return id;
    }

    public String getBookableItemId() {
        return bookableItemId;
    }

    public Date getStartTime() {
        return startTime;
    }

    public int getSpaces() {
        return spaces;
    }

    public double getPrice() {
        return price;
    }

    public void setShowBook(boolean showBook) {
        this.showBook = showBook;
    }

    public GSScheduleItem getActivity() {
        return activity;
    }

    public void setActivity(GSScheduleItem activity) {
        this.activity = activity;
    }
}
