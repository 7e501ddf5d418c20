package com.albelix.legend.modal;

/**
 * A month name over the day strip, from the day at index on.
 */
public class LegendHeaderMonth {
    public String title;
    public int index;
}
