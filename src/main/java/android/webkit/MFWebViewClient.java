package android.webkit;

/**
 * The app's web view client for article pages: links load in the same view.
 */
public class MFWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }
}
