package com.albelix.mfClass.model;

/**
 * A month title over the day strip, from the day at index.
 */
public class MFHeaderMonth {
    public String title;
    public int index;
}
