/*
 * Holds the pages of classes loaded for one day tab, keyed by page number, with paging state.
 */
package com.albelix.legend;

import com.albelix.legend.modal.LegendScheduleItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The pages of classes loaded for one day tab.
 */
public class TabSection {
    public HashMap<Integer, ArrayList<LegendScheduleItem>> pages = new HashMap<>();
    public int lastLoadedPage;
    public int totalRecords;
    public boolean isLoading;
    public boolean didLoadLastPage;

    /**
     * Clears the pages and paging flags so loading starts again from page 0; totalRecords keeps
     * its value.
     */
    public void reset() {
        pages.clear();
        lastLoadedPage = 0;
        isLoading = false;
        didLoadLastPage = false;
    }
}
