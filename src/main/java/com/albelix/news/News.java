package com.albelix.news;

import org.json.JSONObject;

/**
 * A news article; its page CSS comes from the list's or article's config (defaultCssUrl, baseUrl).
 */
public class News {

    public String title;
    public String body;
    public String newsBaseUrl;
    public String defaultCssUrl;

    public News(JSONObject json) {
        title = json.optString("title");
        body = json.isNull("body") ? null : json.optString("body");
    }

    public void setDefaultCssUrl(String defaultCssUrl) {
        this.defaultCssUrl = defaultCssUrl;
    }

    public void setNewsBaseUrl(String newsBaseUrl) {
        this.newsBaseUrl = newsBaseUrl;
    }
}
