/*
 * Tracks the slot pages loaded for one day, keyed by a page key, together with the server's total
 * so callers can tell when to stop paging.
 */
package com.albelix.legend.modal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One day of the slot picker: the pages of slots loaded for it.
 */
public class LegendActivityDateSection {

    public int index;
    private final Map<String, ArrayList<ActivitySlot>> pages = new HashMap<>();
    /**
     * -1 means the total is not known yet, so didLoadAllPages stays false until setTotalRecords is
     * called.
     */
    private int totalRecords = -1;

    public LegendActivityDateSection(int index) {
        this.index = index;
    }

    public Map<String, ArrayList<ActivitySlot>> getPages() {
        return pages;
    }

    public void setTotalRecords(int totalRecords) {
        this.totalRecords = totalRecords;
    }

    public boolean didLoadAllPages() {
        int loaded = 0;
        for (ArrayList<ActivitySlot> page : pages.values()) loaded += page.size();
        // Example: pages of 10 and 5 slots against a total of 15 give true; a total of 0 gives
        // true even with no pages.
        return totalRecords >= 0 && loaded >= totalRecords;
    }

    public int lastLoadedIndex() {
        // Counts stored pages, not slots.
        return pages.size();
    }
}
