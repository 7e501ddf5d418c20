package com.albelix.legend.modal;

import org.parceler.Parcel;

/**
 * The bookable Legend activity behind an activity-list row, named by its identifier.
 */
@Parcel
public class LegendActivity {

    String identifier;

    public LegendActivity() {
    }

    public LegendActivity(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }
}
