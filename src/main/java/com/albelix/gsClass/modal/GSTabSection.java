package com.albelix.gsClass.modal;

import java.util.ArrayList;

/**
 * The sessions loaded for one day of the day strip.
 */
public class GSTabSection {
    public ArrayList<GSScheduleItem> pages = new ArrayList<>();
    public boolean isLoading;
}
