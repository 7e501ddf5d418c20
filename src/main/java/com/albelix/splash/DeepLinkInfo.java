package com.albelix.splash;

import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * A link the app opens: the app link (mfa://...) and the universal link it came from.
 */
@Parcel
public class DeepLinkInfo {

    String appUrl;
    String deepLinkUrl;
    public boolean clearTop = false;
    public boolean isLicenceCheck = false;

    public DeepLinkInfo() {
    }

    public DeepLinkInfo(String appLink) {
        this.appUrl = appLink;
    }

    public DeepLinkInfo(JSONObject json) {
        JSONObject data = json.optJSONObject("data");
        if (data == null) data = json;
        appUrl = data.isNull("appUrl") ? null : data.optString("appUrl");
        deepLinkUrl = data.isNull("url") ? null : data.optString("url");
    }

    public String getAppUrl() {
        return appUrl;
    }

    public String getDeepLinkUrl() {
        return deepLinkUrl;
    }

    /**
     * The link whose parameters the screens read: the app link, else the universal link.
     */
    public String getAppLinkToParse() {
        return appUrl != null ? appUrl : deepLinkUrl;
    }
}
