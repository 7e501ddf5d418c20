/*
 * Hosts a paywall web page inside a WebView, answers the page's product and purchase requests, and
 * hands the caller a result code when it closes. onCreate reads the "url" extra, sets up the
 * WebView, registers this activity as the callback of the JavaScript bridge, and loads the page
 * through gotoPage. loadProductsDetails asks InAppHelper for store prices and sends display data
 * back through the bridge. A selected product is first registered on the server by
 * createSubscription and only then bought through InAppHelper in purchaseProduct. The isPurchasing
 * flag ties these steps together so that a second selection is ignored until the current one ends.
 */
package com.albelix.IAP;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.config.Config;
import com.albelix.modal.AppUser;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.CustomWebView;
import com.albelix.tdcleisure.R;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IapWebviewController extends BaseActivity implements IAPWebviewJavascriptBridge.IAPJavascriptBridgeCallBack {

    protected CustomWebView myWebView;
    protected FlashMessage flashMessage;
    protected ProgressBar progressBar;

    protected LinearLayout progressView;
    public static final int REQUEST_WEB = 23;
    /**
     * Result codes returned to the caller through setResult: 44 when the user leaves by back,
     * close or the error dialog, 45 after a completed purchase, and 46 when the page opens a link.
     */
    public static final int NEED_TO_GO_BACK = 44;
    public static final int NEED_TO_LICENCE_CHECK = 45;
    public static final int LICENCE_ACTION = 46;
    /**
     * Filled from the "url" intent extra in onCreate; it can be null when the extra is absent, and
     * gotoPage then shows an unknown-error message instead of loading.
     */
    public String url = "";
    /**
     * Starts empty and nothing in this class adds to it; it is passed to every loadUrl call, both
     * the first load and the retry.
     */
    protected Map<String, String> headers = new HashMap<>();
    IAPWebviewJavascriptBridge jsBridge = null;
    public ImageButton close;
    /**
     * Set just before the server request in didSelectProduct and cleared by each completion,
     * failure or cancel callback, so repeated taps during a purchase are dropped.
     */
    private boolean isPurchasing = false;
    public InAppHelper helper;

    /**
     * Holds one productId/methodId pair per plan parsed by loadProductsDetails, so store results
     * can be matched back to the server's methodId; it is never cleared, so repeated calls append
     * more rows.
     */
    public ArrayList<Map<String,String>> productsArrayList = new ArrayList<>();

    @Override
    public void onBackPressed() {
        // The caller receives NEED_TO_GO_BACK before the activity closes.
        setResult(NEED_TO_GO_BACK, new Intent());
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iap_webview);
        // Remote WebView debugging is turned on only when the app is built with the debuggable
        // flag.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        // The helper is created eagerly here; getInAppHelper rebuilds it if it is ever null.
        helper = new InAppHelper(getApplication(),this);
        try {
            // Any failure while reading the extra is only printed, leaving url as whatever the
            // read produced; gotoPage deals with a null value.
            url = getIntent().getStringExtra("url");

        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("IapWebviewController",String.valueOf(url));

        myWebView = (CustomWebView) findViewById(R.id.webview);
        flashMessage = (FlashMessage) findViewById(R.id.flash_message);
        progressView = (LinearLayout) findViewById(R.id.progress_view);
        progressView.setVisibility(View.GONE);
        close = (ImageButton) findViewById(R.id.close_button);
        progressBar = (ProgressBar) findViewById(R.id.prgrass_bar);
        myWebView.getSettings().setJavaScriptEnabled(true);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                setResult(NEED_TO_GO_BACK, intent);
                finish();
            }
        });
        myWebView.getSettings().setLoadWithOverviewMode(true);
        myWebView.getSettings().setUseWideViewPort(true);
        myWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        myWebView.setScrollbarFadingEnabled(false);

        // Database and DOM storage are enabled so that page scripts can keep local state.
        myWebView.getSettings().setDatabaseEnabled(true);
        myWebView.getSettings().setDomStorageEnabled(true);
        jsBridge = new IAPWebviewJavascriptBridge(this, myWebView);
        jsBridge.setCallBack(this);
        // The bridge is exposed to page scripts as the global object NativeBridge, and the page's
        // product, selection and link messages reach this activity through it.
        myWebView.addJavascriptInterface(jsBridge, "NativeBridge");
        myWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Runs on every progress update, not just once per load.
                hideProgressWheel(false);
                Log.d("setWebChromeClient",  "onProgressChanged");
            }

        });
        myWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // INVISIBLE hides the bar but keeps its layout space, so the page does not shift
                // when loading ends.
                progressBar.setVisibility(View.INVISIBLE);
                // The url here is the callback parameter, the page that actually finished, not the
                // field; each finished load, redirects included, logs one success event.
                KinesisEventLog eventLog = getEventLogger();
                eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_PAYWALL_LOAD_SUCCESS.getValue());
                eventLog.addBodyParam("paywallUrl", url);
                eventLog.save();
                eventLog.submit();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Checked at the start of each navigation; when offline, the retry button reloads
                // the URL that was being started and clears the message only once the network is
                // back.
                if (!NetworkUtils.isNetworkAvailable()) {
                    flashMessage.setTitleText(getString(R.string.default_error_title_no_networks));
                    flashMessage.setSubTitleText(getString(R.string.default_error_description_no_networks));
                    flashMessage.setReTryButtonText(getString(R.string.re_try));
                    flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                        @Override
                        public void onClicked(FlashMessage fm) {
                        if(NetworkUtils.isNetworkAvailable()){
                            gotoPage(url);
                            hideProgressWheel(true);
                            flashMessage.hide(false);
                        }
                        }
                    });
                    flashMessage.present();

                }
            }

            @Override
            public void onReceivedSslError (WebView view, SslErrorHandler handler, SslError e) {
                // The default WebViewClient implementation cancels the request, so the failing
                // page is never shown; the code below only explains why.
                super.onReceivedSslError(view, handler, e);
                int stringId = R.string.ssl_error_common;
                // Picks the message from the primary error; any code not listed, such as a bad
                // date or a generic failure, falls back to the common SSL message.
                switch (e.getPrimaryError()) {
                    case SslError.SSL_EXPIRED:
                        stringId = R.string.ssl_error_expired;
                        break;
                    case SslError.SSL_IDMISMATCH:
                        stringId = R.string.ssl_error_hostname_mismatch;
                        break;
                    case SslError.SSL_NOTYETVALID:
                        stringId = R.string.ssl_error_not_valid;
                        break;
                    case SslError.SSL_UNTRUSTED:
                        stringId = R.string.ssl_error_not_trusted;
                        break;
                    default:
                        stringId = R.string.ssl_error_common;
                        break;
                }
                KinesisEventLog eventLog = getEventLogger();
                eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_PAYWALL_LOAD_FAILURE.getValue());
                // The logged URL is the WebView's current one, which may still be the previous
                // page when the error came from a new navigation.
                eventLog.addBodyParam("paywallUrl", view.getUrl());
                eventLog.save();
                eventLog.submit();
                flashMessage.setTitleText(getString(R.string.ssl_error_title));
                flashMessage.setSubTitleText(getString(stringId));
                // No button is offered because a retry would meet the same certificate error.
                flashMessage.hideButton();
                flashMessage.present();

            }

        });


        gotoPage(url);

    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    public void showProgressWheel(Boolean show) {

        // A true value shows the full-screen progress view and false removes it from the layout.
        if (show)
            progressView.setVisibility(View.VISIBLE);
        else
            progressView.setVisibility(View.GONE);
    }

    /**
     * With a null error the dialog uses the no-network title and text, as the offline branch of
     * didSelectProduct does; otherwise it shows the error's own title and description.
     */
    public void showErrorDialog(InAppHelper.IAPError error, boolean readyToRetry) {
        try {
            showProgressWheel(false);
            String title = getString(R.string.default_error_title_no_networks);
            String desc = getString(R.string.default_error_description_no_networks);
            if (error != null) {
                title = error.title;
                desc = error.desctiption;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
// Add the buttons
            builder.setMessage(desc)
                    .setTitle(title);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // OK closes the activity with NEED_TO_GO_BACK only when the network is
                    // available; when offline the dialog simply dismisses and the paywall stays
                    // open.
                    if(NetworkUtils.isNetworkAvailable()){
                        Intent intent = new Intent();
                        setResult(NEED_TO_GO_BACK, intent);
                        finish();
                    }
                }
            });


// Create the AlertDialog
            AlertDialog dialog = builder.create();

            dialog.show();
        }  catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Chooses the text by error type: NETWORK always uses the no-network strings, SLAPIERROR uses
     * the error's own text with unknown-error fallbacks, and any other type leaves title and text
     * empty.
     */
    public void showFlashMessage(InAppHelper.IAPError error, MFResponseError mfError, Boolean readyToRetry) {
        String title = "";
        String desc = "";

        switch (error.type) {
            case NETWORK:
                title = getString(R.string.default_error_title_no_networks);
                desc = getString(R.string.default_error_description_no_networks);
                break;
            case SLAPIERROR:
                title = (error.title != null) ? error.title : getString(R.string.default_error_title_unknown);
                desc = (error.desctiption != null) ? error.desctiption : getString(R.string.default_error_description_unknown);
                break;
        }
        flashMessage.setTitleText(title);
        flashMessage.setSubTitleText(desc);
        // With readyToRetry false the message has no button; with true, its button reloads the
        // field url through gotoPage, which checks the network again.
        if (!readyToRetry) {
            flashMessage.hideButton();
        } else {
            flashMessage.showButtonIcon();
            flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                @Override
                public void onClicked(FlashMessage fm) {
                    gotoPage(url);
                }
            });
        }

        flashMessage.present();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("ondestro","ondes");
    }

    @Override
    public void finish() {
        super.finish();
        Log.d("onfinis","onfinis");
    }
    /**
     * Lazily rebuilds the helper if it was cleared, so purchase and product calls always get a
     * non-null instance.
     */
    private InAppHelper getInAppHelper() {
        if(helper == null) {
            helper = new InAppHelper(getApplication(), this);

        }
        return helper;
    }

    /**
     * Has three outcomes: a null URL shows a permanent unknown-error message, no network shows a
     * retry message, and otherwise the page loads with the shared headers.
     */
    protected void gotoPage(String finalWebUrl) {
        if (finalWebUrl == null) {
            flashMessage.setTitleText(getString(R.string.default_error_title_unknown));
            flashMessage.setSubTitleText(getString(R.string.default_error_description_unknown));
            flashMessage.hideButton();
            flashMessage.present();
            return;

        }

        if (!NetworkUtils.isNetworkAvailable()) {

            flashMessage.setTitleText(getString(R.string.default_error_title_no_networks));
            flashMessage.setSubTitleText(getString(R.string.default_error_description_no_networks));
            flashMessage.setReTryButtonText(getString(R.string.re_try));
            flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                @Override
                public void onClicked(FlashMessage fm) {
                    // The retry does nothing until the network is back, so the message stays on
                    // screen while the device is offline.
                    if(NetworkUtils.isNetworkAvailable()){
                    // The retry loads the URL directly instead of calling gotoPage again, so the
                    // null check and the progress-view call of the normal path are skipped.
                    myWebView.loadUrl(finalWebUrl, headers);
                    hideProgressWheel(true);
                    flashMessage.hide(false);
                    }

                }
            });
            flashMessage.present();


            return;
        }

        showProgressWheel(false);
        myWebView.loadUrl(finalWebUrl, headers);
        hideProgressWheel(true);
        return;
    }


    /**
     * Registers the chosen plan on the server before any store purchase; the request body carries
     * the provider, methodId, productId and, when a user is signed in, userId, and fire starts it.
     */
    public void createSubscription(IAPProduct product) {
        IAPCreateSubscription subscriptionRequest = new IAPCreateSubscription(new SLApiClient.ResultListener<IAPCreateSubscription>() {
            @Override
            public void onSuccessResponse(SLApiClient request, final IAPCreateSubscription response) {
                // Server callbacks are moved to the UI thread because they touch views and start
                // the purchase flow.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // When the response carries no subscription, no purchase is started and no
                        // event is logged.
                        if (response.subscription != null) {
                            IAPSubscription newSub = response.subscription;
                            // The product keeps the server's subscription id so that
                            // purchaseProduct receives it, and the record gets the productId and
                            // the signed-in member id before it is saved.
                            product.subscriptionId = newSub.getId();
                            newSub.realmSet$productId(product.productId);
                            AppUser currentUser = Config.getInstance().getCurrentUser();
                            if (currentUser != null) {
                                newSub.realmSet$userId(currentUser.getMemberId());
                            }
                            newSub.save();
                            KinesisEventLog eventLog = getEventLogger();
                            eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_IAP_SUBSCRIPTION_CREATE_SUCCESS.getValue());
                            Map<String, String> subscription = new HashMap<>();
                            subscription.put("methodId", newSub.realmGet$methodId());
                            subscription.put("productId", newSub.realmGet$productId());
                            subscription.put("provider", "googleInAppPurchase");
                            eventLog.addBodyParam("subscriptionId", newSub.realmGet$subscriptionId());
                            eventLog.addBodyParam("subscription", subscription);
                            eventLog.setSLApiDetails(request, true);
                            eventLog.save();
                            eventLog.submit();
                            // The store purchase starts only after the subscription record is
                            // saved and logged, so every purchase has a server subscription behind
                            // it.
                            purchaseProduct(product);
                        }
                    }
                });
            }

            @Override
            public void onErrorResponse(final SLApiClient request, final MFResponseError error) {
                // The flag is cleared at once, before the UI work is queued, so the user can pick
                // a plan again after the error.
                isPurchasing = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showProgressWheel(false);
                        {
                            KinesisEventLog eventLog = getEventLogger();
                            eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_IAP_SUBSCRIPTION_CREATE_FAILURE.getValue());
                            Map<String, String> subscription = new HashMap<>();
                            subscription.put("methodId", product.methodId);
                            subscription.put("productId", product.productId);
                            subscription.put("provider", "googleInAppPurchase");
                            eventLog.addBodyParam("subscription", subscription);
                            eventLog.setSLApiDetails(request, false);
                            eventLog.save();
                            eventLog.submit();
                        }
                        // A default IAPError is used when the server sent no error object;
                        // otherwise the server's title and description are wrapped as an
                        // SLAPIERROR.
                        InAppHelper.IAPError iapError = new InAppHelper.IAPError();
                        if (error != null) {
                            iapError = new InAppHelper.IAPError(error.getTitle(),error.getDescription(), InAppHelper.IAPError.IAPErrorType.SLAPIERROR);
                        }

                        showErrorDialog(iapError, true);


                    }
                });
            }
        });
        subscriptionRequest.addBodyParam("provider", "googleInAppPurchase");
        subscriptionRequest.addBodyParam("methodId", product.methodId);
        subscriptionRequest.addBodyParam("productId", product.productId);
        AppUser currentUser = Config.getInstance().getCurrentUser();
        if (currentUser != null) {
            subscriptionRequest.addBodyParam("userId", currentUser.getMemberId());
        }
        subscriptionRequest.fire();
    }
    /**
     * Logs the method click, then hands the product to InAppHelper, whose three callbacks all
     * clear isPurchasing.
     */
    private void purchaseProduct(IAPProduct product) {
        {
            KinesisEventLog eventLog = getEventLogger();
            eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_IAP_DID_CLICK_ON_SUBSCRIPTION_METHOD.getValue());
            eventLog.addBodyParam("paywallUrl", url);
            eventLog.addBodyParam("methodId", product.methodId);
            eventLog.addBodyParam("productId", product.productId);
            eventLog.save();
            eventLog.submit();
        }

        getInAppHelper().purchaseProduct(product, new InAppHelper.IAPCallback() {
            @Override
            public void didCompletedPurchase(Boolean success, Boolean isShowSuccessMessage) {
                isPurchasing = false;
                // NEED_TO_LICENCE_CHECK is set whatever the success flag says, but the activity
                // closes only with network; offline, the result is set and the screen stays open.
                setResult(NEED_TO_LICENCE_CHECK);
                if(NetworkUtils.isNetworkAvailable())
                finish();
            }

            @Override
            public void didFailedPurchase(InAppHelper.IAPError error, boolean readyToRetry) {
                isPurchasing = false;
                // A null error is replaced by the failed-to-update-transaction text, so
                // showErrorDialog never falls back to the network wording here.
                if (error == null) {
                    String title = App.instance().getString(R.string.inapp_failed_to_update_transaction_tittle);
                    String desc = App.instance().getString(R.string.inapp_failed_to_update_transaction_description);
                    error = new InAppHelper.IAPError(title, desc, InAppHelper.IAPError.IAPErrorType.SLAPIERROR);
                }

                    showErrorDialog(error, readyToRetry);

            }

            @Override
            public void purchaseCanceled() {
                isPurchasing = false;
            }
        });
    }




    @Override
    public void loadProductsDetails(String products) {
        if(NetworkUtils.isNetworkAvailable()){

        JSONArray productIdArray = new JSONArray();
        ArrayList<String> productIds = new ArrayList<>();
        try {
            productIdArray = new JSONArray(products);
            // A parse error stops the loop but keeps the entries already read, so the store is
            // asked only for the products before the bad item.
            for(int i=0;i<productIdArray.length();i++){
                JSONObject plans = (JSONObject)productIdArray.get(i);
                productIds.add(plans.getString("productId"));
                HashMap<String,String> productMap = new HashMap<>();
                productMap.put("productId",plans.getString("productId"));
                productMap.put("methodId",plans.getString("methodId"));
                productsArrayList.add(productMap);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }

        Log.d("productIds",products.toString());
        Log.d("productIdArray",String.valueOf(productIds.size()));
        // The request runs even when no id was parsed, since an empty list is passed as is.
        getInAppHelper().requestProducts(productIds, new InAppHelper.ProductRequests() {
            @Override
            public void didReceiveProduct(ArrayList<IAPProduct> realProducts) {
                // A null result leaves the page without an update.
                if(realProducts != null) {
                    ArrayList<HashMap<String, String>> displayInfos = new ArrayList<>();
                    for (IAPProduct product : realProducts) {
                        // Store products without a price are skipped. Each remaining product is
                        // matched against every saved row, so a productId saved twice, for example
                        // by a second call, yields two display entries.
                        if (product.price != null) {
                            for (int i=0;i<productsArrayList.size();i++)
                                {
                                    Map<String,String> productsMap = productsArrayList.get(i);
                                    if (productsMap.get("productId").equals(product.productId)) {
                                            HashMap<String, String> displayInfo = new HashMap<>();
                                            // The price string fills both priceToDisplay and
                                            // title.
                                            displayInfo.put("priceToDisplay", "" + product.price);
                                            displayInfo.put("title", product.price);
                                            displayInfo.put("productId", product.productId);
                                            displayInfo.put("methodId",productsMap.get("methodId"));


                                            displayInfos.add(displayInfo);
                                        }

                             }
                        }
                    }
                    if (jsBridge != null) {
                        jsBridge.updateProduct(displayInfos);
                    }

                }

            }
        });
    }
    else{
        // When offline, no store request is made; the progress view is hidden and a network
        // message without a retry button is shown.
        showProgressWheel(false);
        InAppHelper.IAPError connectionError = new InAppHelper.IAPError();
        connectionError.type = InAppHelper.IAPError.IAPErrorType.NETWORK;
        showFlashMessage(connectionError, null, false);

    }

}

    @Override
    public void didOpenLink(String link) {
        Intent intent = new Intent();
        intent.putExtra("link", link);
        setResult(LICENCE_ACTION, intent);
        finish();

    }

    @Override
    public void didSelectProduct(final String productJSON) {
       // Network is checked first, so an offline selection shows the error dialog even while a
       // purchase is running.
       if(NetworkUtils.isNetworkAvailable()){
        if (isPurchasing) {
            return;
        }
        // UI changes are posted with runOnUiThread so that this method can be called from a thread
        // other than the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    showProgressWheel(true);
                } catch (NullPointerException e) {
                    return;
                }
            }
        });

        // Malformed JSON leaves an empty object, and a missing key leaves that product field at
        // its default, so the server request still goes out with whatever values were read.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = new JSONObject(productJSON);
        } catch (Exception e) {

        }
        IAPProduct product = new IAPProduct();
        try {
            product.methodId = jsonObject.getString("methodId");
        } catch (Exception e) {

        }
        try {
            product.productId = jsonObject.getString("productId");
        } catch (Exception e) {

        }

        // The flag is set before the request, so a second selection made while the server call
        // runs returns at the guard above.
        isPurchasing = true;
        createSubscription(product);
    }
    else{
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgressWheel(false);
                // A null error makes the dialog show the no-network title and text.
                showErrorDialog(null,true);
            }
        });
    }
}

    @Override
    public KinesisEventLog getEventLogger() {
        // Each logger from the base class gets these four header keys set to null before it is
        // returned, and every event logged in this activity goes through here.
        KinesisEventLog eventLogger = super.getEventLogger();
        eventLogger.addHeaderParam("sourceId", null);
        eventLogger.addHeaderParam("moduleId", null);
        eventLogger.addHeaderParam("moduleTypeId", null);
        eventLogger.addHeaderParam("moduleName", null);
        return eventLogger;
    }
}
