package com.albelix.utils;

/**
 * Flags passed between screens: a booking changed, so lists showing it reload.
 */
public class MFBus {

    private static MFBus instance;
    private boolean needToUpdateLegendBookingsList;

    public static synchronized MFBus getInstance() {
        if (instance == null) instance = new MFBus();
        return instance;
    }

    public boolean isNeedToUpdateLegendBookingsList() {
        return needToUpdateLegendBookingsList;
    }

    public void setNeedToUpdateLegendBookingsList(boolean needToUpdate) {
        this.needToUpdateLegendBookingsList = needToUpdate;
    }
}
