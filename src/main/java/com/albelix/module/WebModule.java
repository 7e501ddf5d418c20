package com.albelix.module;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * Module that shows a web page, optionally with injected JavaScript and CSS.
 */
@Parcel
public class WebModule extends Module {

    protected String webViewUrl;
    protected boolean webViewAllowBottomBar = true;
    protected String injectJsUrl;
    protected String injectCssUrl;
    //JSON texts, parceled as strings
    protected String injectJsParams = "{}";
    protected String injectCssParams = "{}";

    public WebModule() {
    }

    public WebModule(JSONObject jsonObject) throws IOException, JSONException {
        super(jsonObject);
        try {
            webViewUrl = jsonObject.getString("webViewUrl");
        } catch (JSONException ignored) {
        }
        try {
            webViewAllowBottomBar = jsonObject.getBoolean("webViewAllowBottomBar");
        } catch (JSONException ignored) {
        }
        try {
            injectJsUrl = jsonObject.getString("injectJsUrl");
        } catch (JSONException ignored) {
        }
        try {
            injectCssUrl = jsonObject.getString("injectCssUrl");
        } catch (JSONException ignored) {
        }
        try {
            injectJsParams = jsonObject.getJSONObject("injectJsParams").toString();
        } catch (JSONException ignored) {
        }
        try {
            injectCssParams = jsonObject.getJSONObject("injectCssParams").toString();
        } catch (JSONException ignored) {
        }
    }

    public String getWebViewUrl() {
        return webViewUrl;
    }

    public boolean isWebViewAllowBottomBar() {
        return webViewAllowBottomBar;
    }

    public String getInjectJsUrl() {
        return injectJsUrl;
    }

    public String getInjectCssUrl() {
        return injectCssUrl;
    }

    /**
     * @return placeholder to value pairs replaced in the injected JavaScript
     */
    public JSONObject injectJsParams() throws JSONException {
        return new JSONObject(injectJsParams);
    }

    /**
     * @return CSS injection options: "delay" (ms), "applyCssToAllPages"
     */
    public JSONObject injectCssParams() throws JSONException {
        return new JSONObject(injectCssParams);
    }
}
