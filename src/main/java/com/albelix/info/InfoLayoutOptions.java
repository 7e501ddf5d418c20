/*
 * Layout choices for info lists. Each id (0–3) is the RecyclerView view type that InfoListAdapter
 * maps to a layout, and must differ from the header type -1.
 */
package com.albelix.info;

import com.albelix.tdcleisure.R;

public enum InfoLayoutOptions {
    LIST_VIEW(0,"LIST_VIEW",R.drawable.ic_action_layout_list),
    GRID_VIEW(1,"GRID_VIEW",R.drawable.ic_action_layout_grid),
    CARD_VIEW(2,"CARD_VIEW",R.drawable.ic_action_layout_card),
    CARD_VIEW_OVERLAY(3,"CARD_VIEW_OVERLAY",R.drawable.ic_action_layout_card_overlay);

    int id;
    String name;
    int icon;
    InfoLayoutOptions(int id, String name, int icon) {
        this.id = id;
        this.name = name;
        this.icon = icon;
    }
}
