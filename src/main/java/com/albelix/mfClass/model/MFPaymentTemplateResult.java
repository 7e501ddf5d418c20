package com.albelix.mfClass.model;

import org.parceler.Parcel;

/**
 * One outcome of a payment page: the address pattern (regex) that ends it and its type.
 */
@Parcel
public class MFPaymentTemplateResult {

    public String type;
    public String regex;

    public MFPaymentTemplateResult() {
    }
}
