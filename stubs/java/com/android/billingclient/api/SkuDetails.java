// Stand-in for Google Play Billing Library 4.x (com.android.billingclient:billing): SkuDetails, one product
// of the store's catalog (see BillingClient.SUBSCRIPTION_PRICES_MICROS) with its price.
package com.android.billingclient.api;

import java.text.NumberFormat;
import java.util.Currency;

public class SkuDetails {

    private final String sku;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;

    SkuDetails(String sku, long priceAmountMicros, String priceCurrencyCode) {
        this.sku = sku;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getSku() {
        return sku;
    }

    /** The price formatted for display in the default locale, e.g. "£9.99". */
    public String getPrice() {
        NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setCurrency(Currency.getInstance(priceCurrencyCode));
        return format.format(priceAmountMicros / 1_000_000.0);
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }
}
