package com.albelix.myfitapplib.model.gs;

public enum GSPaymentSuccessType {
    SUCCESS, FAILED, ABORTED;

    public static GSPaymentSuccessType getFromString(String value) {
        if ("Success".equalsIgnoreCase(value)) return SUCCESS;
        if ("Cancelled".equalsIgnoreCase(value) || "Aborted".equalsIgnoreCase(value)) return ABORTED;
        return FAILED;
    }
}
