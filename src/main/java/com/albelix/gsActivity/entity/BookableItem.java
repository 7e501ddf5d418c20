/*
 * Holds an item's id and name and passes them between Android components as a Parcelable. The JSON
 * constructor requires an id, and the parcel constructor must read fields in the same order
 * writeToParcel writes them.
 */
package com.albelix.gsActivity.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A thing a session or activity can be booked on (a court, a lane, a bike).
 */
public class BookableItem implements Parcelable {

    private final String id;
    private final String name;

    /**
     * Throws JSONException when id is missing; a missing name becomes an empty string.
     */
    public BookableItem(JSONObject obj) throws JSONException {
        id = obj.getString("id");
        name = obj.optString("name");
    }

    private BookableItem(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        // Returns the name, so adapters and pickers that show toString display the item's name.
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order, id then name, must match the reads in the parcel constructor.
        dest.writeString(id);
        dest.writeString(name);
    }

    /**
     * Parcelable requires this static CREATOR, which Android uses to rebuild items and arrays from
     * a parcel.
     */
    public static final Creator<BookableItem> CREATOR = new Creator<BookableItem>() {
        public BookableItem createFromParcel(Parcel in) {
            return new BookableItem(in);
        }

        public BookableItem[] newArray(int size) {
            return new BookableItem[size];
        }
    };
}
