/*
 * Carries the booking reference read from a cancel answer.
 */
package com.albelix.gsActivity.entity;

public class ActivityCancel {

    public int bookingRef;
}
