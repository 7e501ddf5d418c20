/*
 * Adds nothing to StickyRecyclerHeadersDecoration. It draws whatever headers the given adapter
 * supplies, such as the month titles of the day strip.
 */
package com.albelix.mfClass.adapter;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

/**
 * Month titles over a horizontal day strip.
 */
public class MYStickyRecyclerHeadersDecoration extends StickyRecyclerHeadersDecoration {

    public MYStickyRecyclerHeadersDecoration(StickyRecyclerHeadersAdapter adapter) {
        super(adapter);
    }
}
