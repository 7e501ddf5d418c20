package com.albelix.gsActivity.entity;

import com.albelix.gsClass.modal.GSScheduleItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An activity as its info answer gives it; the reader of the answer adds its bookable items.
 */
public class GSActivity extends GSScheduleItem {

    public void readIO(JSONObject obj) throws JSONException {
        readFromActivity(obj);
        getBookableItems().clear();
    }

    public void addToBookableItems(BookableItem item) {
        getBookableItems().add(item);
    }
}
