package com.albelix.gsActivity.utils;

/**
 * Tells list screens that a booking changed elsewhere and their list needs loading again.
 */
public class GSBus {

    private static GSBus instance;
    private boolean needToUpdateBookingsList;

    public static synchronized GSBus getInstance() {
        if (instance == null) instance = new GSBus();
        return instance;
    }

    public boolean isNeedToUpdateBookingsList() {
        return needToUpdateBookingsList;
    }

    public void setNeedToUpdateBookingsList(boolean needToUpdateBookingsList) {
        this.needToUpdateBookingsList = needToUpdateBookingsList;
    }
}
