package com.albelix.IAP;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.albelix.myfitapplib.CustomWebView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The paywall page's "NativeBridge". The page calls loadProductsDetails('[{"productId","methodId"}, ...]'),
 * didSelectProduct('{"productId","methodId"}') and didOpenLink(url); the app answers the first by calling the
 * page's updateProduct([{productId, methodId, title, priceToDisplay}, ...]).
 * Calls from the page arrive on a WebView thread and are passed on on the main thread.
 */
public class IAPWebviewJavascriptBridge {

    public interface IAPJavascriptBridgeCallBack {
        void loadProductsDetails(String products);

        void didOpenLink(String link);

        void didSelectProduct(String productJSON);
    }

    private final Activity activity;
    private final CustomWebView webView;
    private IAPJavascriptBridgeCallBack callBack;

    public IAPWebviewJavascriptBridge(Activity activity, CustomWebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    public void setCallBack(IAPJavascriptBridgeCallBack callBack) {
        this.callBack = callBack;
    }

    @JavascriptInterface
    public void loadProductsDetails(final String products) {
        activity.runOnUiThread(() -> {
            if (callBack != null) {
                callBack.loadProductsDetails(products);
            }
        });
    }

    @JavascriptInterface
    public void didSelectProduct(final String productJSON) {
        activity.runOnUiThread(() -> {
            if (callBack != null) {
                callBack.didSelectProduct(productJSON);
            }
        });
    }

    @JavascriptInterface
    public void didOpenLink(final String link) {
        activity.runOnUiThread(() -> {
            if (callBack != null) {
                callBack.didOpenLink(link);
            }
        });
    }

    /** Hands the store's prices to the page: updateProduct([{productId, methodId, title, priceToDisplay}]). */
    public void updateProduct(ArrayList<HashMap<String, String>> products) {
        JSONArray productArray = new JSONArray();
        for (HashMap<String, String> product : products) {
            productArray.put(new JSONObject(product));
        }
        final String script = "updateProduct(" + productArray + ");";
        activity.runOnUiThread(() -> webView.evaluateJavascript(script, null));
    }
}
