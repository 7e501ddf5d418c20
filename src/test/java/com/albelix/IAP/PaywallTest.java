/*
 * Tests the purchase path from the home screen's Premium tile through the paywall to the store.
 * openHome seeds a club and a signed-in member and launches the app. tapPremium opens the paywall,
 * and pickMonthlyPlan plays the paywall page's part through its JavaScript bridge. Each test then
 * checks the dialog, the activity result or the subscription record kept by the test server. The
 * billing outcome is a static setting chosen per test, and the After method puts it back to
 * unavailable so that later tests start unpaid.
 */
package com.albelix.IAP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.albelix.AppTestCase;
import com.albelix.aws.SLApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.config.Club;
import com.albelix.home.MainActivity;
import com.albelix.modal.AppUser;
import com.albelix.splash.SplashActivity;
import com.albelix.tdcleisure.R;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PaywallTest extends AppTestCase {

    private MainActivity main;

    @After
    public void storeUnpaid() {
        BillingClient.setTestPurchaseOutcome(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, 0);
    }

    /** Member m-1001 at Riverside, home screen shown. */
    private void openHome() throws Exception {
        // Setting the default club and saving the member before the splash runs lets the app start
        // straight into MainActivity as this member.
        Club.setAsDefaultClub(new Club(new JSONObject().put("id", 101).put("name", "Riverside Leisure Centre").put("accountId", "501")));
        AppUser user = new AppUser();
        user.setAccountId("501");
        user.setProviderId("mf-501");
        user.setMemberId("m-1001");
        user.save();
        Robolectric.buildActivity(SplashActivity.class).setup();
        main = startNext(MainActivity.class);
    }

    /** Taps the licence-checked "Premium" tile, whose licence answer is the paywall. */
    private IapWebviewController tapPremium() {
        ViewGroup content = main.findViewById(R.id.home_screen_content);
        // Tiles arrive after the home screen loads, so the lookup is retried until a child carries
        // the content description Premium.
        waitUntil(() -> findTile(content) != null);
        findTile(content).performClick();
        // The tile's licence check must answer with the paywall, or startNext fails because
        // another activity was started.
        return startNext(IapWebviewController.class);
    }

    private static android.view.View findTile(ViewGroup content) {
        for (int i = 0; i < content.getChildCount(); i++) {
            // String.valueOf turns a missing description into the text "null", so tiles without
            // one never match.
            if ("Premium".contentEquals(String.valueOf(content.getChildAt(i).getContentDescription()))) return content.getChildAt(i);
        }
        return null;
    }

    /** Does what the server's paywall page does: asks for the plans' prices, then picks the monthly plan. */
    private void pickMonthlyPlan(IapWebviewController paywall) throws Exception {
        WebView web = paywall.findViewById(R.id.webview);
        // The paywall must have loaded the server's /paywall page into its WebView.
        assertEquals(server.url() + "/paywall", shadowOf(web).getLastLoadedUrl());
        IAPWebviewJavascriptBridge bridge = (IAPWebviewJavascriptBridge) shadowOf(web).getJavascriptInterface("NativeBridge");
        // The test fetches the page itself and takes the plans literal from its script. find must
        // run before group, and a page without that line makes group throw. The greedy group runs
        // to the last semicolon on that line.
        Matcher plans = Pattern.compile("var plans = (.*);").matcher(get("/paywall"));
        plans.find();
        bridge.loadProductsDetails(plans.group(1));
        // The app answers by evaluating an updateProduct(...) call in the page; the wait ends when
        // that is the latest script it ran.
        waitUntil(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).startsWith("updateProduct("));
        String script = shadowOf(web).getLastEvaluatedJavascript();
        // Both plans' store prices, £9.99 and £99.99, must appear in that call.
        assertEquals(true, script.contains("\"priceToDisplay\":\"£9.99\"") && script.contains("\"priceToDisplay\":\"£99.99\""));
        // Picking the monthly plan is what starts the purchase with the store.
        bridge.didSelectProduct("{\"productId\":\"membership_monthly\",\"methodId\":\"pm-monthly\"}");
    }

    @Test
    public void paywallShowsThePricesAndAPickEndsUnpaidWithTheStoresMessage() throws Exception {
        openHome();
        IapWebviewController paywall = tapPremium();
        pickMonthlyPlan(paywall);
        // With billing unavailable the purchase fails, and the failure reaches the member as a
        // dialog.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(paywall.getString(R.string.inapp_product_request_failed_message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The server-side subscription sub-1 exists for the pick but stays in the created state,
        // since nothing was paid.
        assertEquals("created", new JSONObject(get("/sl/iap/subscription/sub-1")).getString("status"));
    }

    @Test
    public void paidPurchaseIsReportedAndTheHomeScreenChecksTheLicenceAgain() throws Exception {
        // Set before openHome so the purchase made from the paywall completes as PURCHASED.
        BillingClient.setTestPurchaseOutcome(BillingClient.BillingResponseCode.OK, Purchase.PurchaseState.PURCHASED);
        openHome();
        IapWebviewController paywall = tapPremium();
        // Taken from the home activity's record of activities started for a result, so the same
        // request can be replayed when the result is delivered below.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        pickMonthlyPlan(paywall);
        waitUntil(paywall::isFinishing);
        // A completed purchase finishes the paywall with NEED_TO_LICENCE_CHECK.
        assertEquals(IapWebviewController.NEED_TO_LICENCE_CHECK, shadowOf(paywall).getResultCode());
        JSONObject subscription = new JSONObject(get("/sl/iap/subscription/sub-1"));
        assertEquals("active", subscription.getString("status"));
        assertEquals("membership_monthly", subscription.getJSONObject("transaction").getString("productIdentifier"));
        // After the server accepted the purchase, no local subscription is left pending.
        assertNull(new IAPSubscription().getPendingSubscription());

        // Delivering the paywall's result to the home activity makes it run the licence check
        // again, and that check again opens the paywall.
        shadowOf(main).receiveResult(request.intent, shadowOf(paywall).getResultCode(), shadowOf(paywall).getResultIntent());
        startNext(IapWebviewController.class);
    }

    @Test
    public void pendingStoreTransactionIsSentAgainOnTheNextStartFromTheLauncher() throws Exception {
        openHome();
        // The listener does nothing because the test polls create.subscription instead.
        IAPCreateSubscription create = new IAPCreateSubscription(new SLApiClient.ResultListener<IAPCreateSubscription>() {
            @Override
            public void onSuccessResponse(SLApiClient client, IAPCreateSubscription response) {
            }

            @Override
            public void onErrorResponse(SLApiClient client, MFResponseError error) {
            }
        });
        create.addBodyParam("productId", "membership_yearly");
        create.addBodyParam("methodId", "pm-yearly");
        create.fire();
        waitUntil(() -> create.subscription != null);
        IAPSubscription bought = create.subscription;
        // These mark the stored subscription as bought with a token but not yet reported, the
        // state a later launch must pick up as pending.
        bought.realmSet$purchaseToken("token-1");
        bought.realmSet$purchaseState(Purchase.PurchaseState.PURCHASED);
        bought.save();

        // A new launch from the splash activity sends the pending transaction. The wait ends when
        // nothing is pending, and the server then has sub-1 active.
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitUntil(() -> new IAPSubscription().getPendingSubscription() == null);
        assertEquals("active", new JSONObject(get("/sl/iap/subscription/sub-1")).getString("status"));
    }
}
