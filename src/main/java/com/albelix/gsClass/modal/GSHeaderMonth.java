package com.albelix.gsClass.modal;

/**
 * A month name over the day strip, from the day at index on.
 */
public class GSHeaderMonth {
    public String title;
    public int index;
}
