/*
 * Holds the result of a booking request: the booking reference, whether payment is required, the
 * success title and description, and the whole answer it was read from. ActivityBookSerializer
 * fills it, and a reference that could not be read stays null.
 */
package com.albelix.gsActivity.entity;

import org.json.JSONObject;

public class GSActivityBook {

    /**
     * Boxed so an unread reference shows as null rather than 0, even though the setter takes a
     * plain int.
     */
    private Integer bookingRef;
    private boolean paymentRequired;
    private String successTitle;
    private String successDescription;
    private JSONObject successResponseObject;

    public Integer getBookingRef() {
        return bookingRef;
    }

    public void setBookingRef(int bookingRef) {
        this.bookingRef = bookingRef;
    }

    public void setPaymentRequired(boolean paymentRequired) {
        this.paymentRequired = paymentRequired;
    }

    public String getSuccessTitle() {
        return successTitle;
    }

    public void setSuccessTitle(String successTitle) {
        this.successTitle = successTitle;
    }

    public String getSuccessDescription() {
        return successDescription;
    }

    public void setSuccessDescription(String successDescription) {
        this.successDescription = successDescription;
    }

    public void setSuccessResponseObject(JSONObject successResponseObject) {
        this.successResponseObject = successResponseObject;
    }
}
