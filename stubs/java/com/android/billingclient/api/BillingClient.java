// Stand-in for Google Play Billing Library 4.x (com.android.billingclient:billing): BillingClient.
// The real client talks to the Play Store app, which is not here (desktop JVM, Robolectric), so this one
// plays the store itself, in memory, and no money is involved:
// - its catalog is SUBSCRIPTION_PRICES_MICROS; querySkuDetailsAsync lists the requested "subs" products found
//   there, with their prices, and leaves unknown product ids out;
// - launchBillingFlow never buys by itself: with no Play Store to pay through it reports BILLING_UNAVAILABLE
//   (unpaid) unless test code has used the test hook setTestPurchaseOutcome; a product already bought through
//   this client is ITEM_ALREADY_OWNED;
// - queryPurchases lists the purchases made through this client.
// Listeners are called later on the main thread, as with the real client.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_ALREADY_OWNED = 7;
    }

    public static final class SkuType {
        public static final String SUBS = "subs";
    }

    /**
     * The store's catalog: subscription product id -> price in millionths of CURRENCY. It holds the two
     * products that the stand-in server's paywall page offers; tests may put others.
     */
    public static final Map<String, Long> SUBSCRIPTION_PRICES_MICROS = new LinkedHashMap<>();
    public static final String CURRENCY = "GBP";

    static {
        SUBSCRIPTION_PRICES_MICROS.put("membership_monthly", 9_990_000L);
        SUBSCRIPTION_PRICES_MICROS.put("membership_yearly", 99_990_000L);
    }

    private static int testResponseCode = BillingResponseCode.BILLING_UNAVAILABLE;
    private static int testPurchaseState = Purchase.PurchaseState.PURCHASED;

    /**
     * TEST HOOK, for test code only: nothing in the app calls it. By default every billing flow ends with
     * BILLING_UNAVAILABLE and nothing is bought. After setTestPurchaseOutcome(BillingResponseCode.OK,
     * Purchase.PurchaseState.PURCHASED) (or PENDING) the following flows buy the product and report the
     * purchase in that state; any other response code (e.g. 6, ERROR) is reported as it is, with no purchase.
     * setTestPurchaseOutcome(BillingResponseCode.BILLING_UNAVAILABLE, 0) restores the default.
     */
    public static void setTestPurchaseOutcome(int responseCode, int purchaseState) {
        testResponseCode = responseCode;
        testPurchaseState = purchaseState;
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Purchase> purchases = new ArrayList<>();
    private volatile boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchasesEnabled;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            pendingPurchasesEnabled = true;
            return this;
        }

        public BillingClient build() {
            if (context == null || listener == null || !pendingPurchasesEnabled) {
                throw new IllegalArgumentException("A context, a listener and enablePendingPurchases() are required.");
            }
            return new BillingClient(context, listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        mainHandler.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            Long price = SkuType.SUBS.equals(params.type) ? SUBSCRIPTION_PRICES_MICROS.get(sku) : null;
            if (price != null) {
                details.add(new SkuDetails(sku, price, CURRENCY));
            }
        }
        mainHandler.post(() -> responseListener.onSkuDetailsResponse(
                new BillingResult(BillingResponseCode.OK, ""), details));
    }

    /** Starts the purchase of params' product; the outcome reaches the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.skuDetails.getSku();
        int responseCode = testResponseCode;
        List<Purchase> bought = null;
        for (Purchase purchase : purchases) {
            if (purchase.getSkus().contains(sku)) {
                responseCode = BillingResponseCode.ITEM_ALREADY_OWNED;
            }
        }
        if (responseCode == BillingResponseCode.OK) {
            JSONObject json = new JSONObject();
            try {
                json.put("orderId", "GPA." + UUID.randomUUID());
                json.put("packageName", context.getPackageName());
                json.put("skus", new JSONArray().put(sku));
                json.put("purchaseTime", System.currentTimeMillis());
                json.put("purchaseState", testPurchaseState);
                json.put("purchaseToken", UUID.randomUUID().toString());
                json.put("obfuscatedAccountId", params.obfuscatedAccountId);
                json.put("autoRenewing", testPurchaseState == Purchase.PurchaseState.PURCHASED);
                json.put("acknowledged", false);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            Purchase purchase = new Purchase(json);
            purchases.add(purchase);
            bought = Collections.singletonList(purchase);
        }
        BillingResult result = new BillingResult(responseCode, "");
        List<Purchase> reported = bought;
        mainHandler.post(() -> listener.onPurchasesUpdated(result, reported));
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> owned = SkuType.SUBS.equals(skuType) ? new ArrayList<>(purchases) : new ArrayList<>();
        return new Purchase.PurchasesResult(owned);
    }
}
