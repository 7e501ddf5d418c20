/*
 * Copies a tile's dynamicContent JSON into public fields: a missing string becomes empty text, and
 * a missing object becomes null, except params.
 */
package com.albelix.home;

import org.json.JSONObject;

/**
 * The dynamic content of a tile (type 2): its HTML and where its values come from.
 */
public class DynamicContentConfig {

    public boolean isHtml;
    public String html;
    public JSONObject fallbackContent;
    public String dataSet;
    public String source;
    public String templateId;
    public JSONObject params;

    public DynamicContentConfig(JSONObject json) {
        isHtml = json.optBoolean("isHtml");
        html = json.optString("html");
        fallbackContent = json.optJSONObject("fallbackContent");
        dataSet = json.optString("dataSet");
        source = json.optString("source");
        templateId = json.optString("templateId");
        params = json.optJSONObject("params");
        // params is never null, so code can read or add request parameters without checking.
        if (params == null) params = new JSONObject();
    }
}
