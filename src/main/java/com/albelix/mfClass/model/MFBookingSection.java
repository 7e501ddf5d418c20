package com.albelix.mfClass.model;

import java.util.Date;

/**
 * One day of the schedule's day strip.
 */
public class MFBookingSection {
    public String day, date, month;
    public Date actualDate;
}
