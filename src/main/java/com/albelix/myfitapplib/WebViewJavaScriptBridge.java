package com.albelix.myfitapplib;

import android.webkit.JavascriptInterface;

import com.albelix.utils.BaseActivity;

/**
 * "NativeBridge" of the web module's pages: the module and club they are shown for, and opening
 * app links and closing the page.
 */
public class WebViewJavaScriptBridge {

    private final BaseActivity activity;
    private final CustomWebView webView;
    private final Long moduleId;
    private final String clubName;

    public WebViewJavaScriptBridge(BaseActivity activity, CustomWebView webView, Long moduleId, String clubName) {
        this.activity = activity;
        this.webView = webView;
        this.moduleId = moduleId;
        this.clubName = clubName;
    }

    @JavascriptInterface
    public String getModuleId() {
        return String.valueOf(moduleId);
    }

    @JavascriptInterface
    public String getClubName() {
        return clubName;
    }

    @JavascriptInterface
    public void openDeepLink(final String url) {
        webView.post(() -> activity.openDeepLink(url));
    }

    @JavascriptInterface
    public void close() {
        webView.post(activity::finish);
    }
}
