package com.albelix.news;

import com.albelix.info.Info;

import org.json.JSONObject;

/**
 * A news article, shown like an info article; its page CSS comes from the list's or article's
 * config (defaultCssUrl, baseUrl).
 */
public class News extends Info {

    public News(JSONObject json) {
        super(json, false);
    }

    public void setNewsBaseUrl(String newsBaseUrl) {
        setInfoBaseUrl(newsBaseUrl);
    }
}
