/*
 * Holds one paywall plan and turns it into a JSONObject. The SkuDetails constructor fills only the
 * id and price fields from the store; methodId and subscriptionId stay null until set.
 */
package com.albelix.IAP;

import com.android.billingclient.api.SkuDetails;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A paywall plan: the page's productId/methodId, the server's subscriptionId once created,
 * and the store's price once loaded.
 */
public class IAPProduct {

    public String productId;
    public String methodId;
    public String subscriptionId;
    public String price;
    public String priceCurrencyCode;
    public long priceAmountMicors;

    public IAPProduct() {
    }

    public IAPProduct(SkuDetails details) {
        productId = details.getSku();
        price = details.getPrice();
        priceCurrencyCode = details.getPriceCurrencyCode();
        priceAmountMicors = details.getPriceAmountMicros();
    }

    /**
     * Keys whose value is null are left out, since org.json's put removes the mapping for a null
     * value; priceAmountMicros is always written, and is 0 when unset. On a JSONException the
     * stack trace is printed and the object built so far is returned.
     */
    public JSONObject getJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("productId", productId);
            jsonObject.put("methodId", methodId);
            jsonObject.put("subscriptionId", subscriptionId);
            jsonObject.put("price", price);
            jsonObject.put("priceCurrencyCode", priceCurrencyCode);
            jsonObject.put("priceAmountMicros", priceAmountMicors);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
