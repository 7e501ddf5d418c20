/*
 * Shows a session's bookable items in a plain one-line list row, each row using the item's
 * toString text as ArrayAdapter does.
 */
package com.albelix.gsClass.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.albelix.gsActivity.entity.BookableItem;

import java.util.List;

/**
 * The bookable items of a session, one name a row.
 */
public class BookableItemPickerAdapter extends ArrayAdapter<BookableItem> {

    public BookableItemPickerAdapter(Context context, int resource, List<BookableItem> items) {
        super(context, android.R.layout.simple_list_item_1);
    }

    /**
     * Clears first so each call replaces the rows rather than adding to them; a null list leaves
     * the adapter empty.
     */
    public void setData(List<BookableItem> items) {
        clear();
        if (items != null) addAll(items);
    }
}
