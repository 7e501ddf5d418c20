/*
 * Holds one info item from JSON, where explicit null and missing fields both become null, and
 * derives its share text and stylesheet address. baseUrl and defaultCssUrl come from the setters
 * after parsing, not from the JSON.
 */
package com.albelix.info;

import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * An info article, or the header of a group of articles. The CSS of the article page comes from the
 * list's or article's config: defaultCssUrl, relative to baseUrl unless it is a full address.
 */
@Parcel
public class Info {

    Long id;
    boolean isHeader;
    String title;
    String thumbImageUrl;
    String imageUrl;
    boolean featuredImageAuto;
    String body;
    String url;
    String baseUrl;
    public String defaultCssUrl;

    public Info() {
    }

    public Info(JSONObject json, boolean isHeader) {
        this.isHeader = isHeader;
        // A boxed Long, so an item without an id stays null instead of becoming 0.
        id = json.has("id") ? json.optLong("id") : null;
        title = optString(json, "title");
        thumbImageUrl = optString(json, "thumbImageUrl");
        imageUrl = optString(json, "imageUrl");
        // With no image URL the default turns true; an explicit featuredImageAuto in the JSON wins
        // either way.
        featuredImageAuto = json.optBoolean("featuredImageAuto", imageUrl == null);
        body = optString(json, "body");
        url = optString(json, "url");
    }

    private static String optString(JSONObject json, String key) {
        // isNull is true both for a missing key and for JSON null, which optString alone would
        // turn into text.
        return json.isNull(key) ? null : json.optString(key);
    }

    public Long getId() {
        return id;
    }

    public boolean getIsHeader() {
        return isHeader;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbImageUrl() {
        return thumbImageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean getFeaturedImageAuto() {
        return featuredImageAuto;
    }

    public String getBody() {
        return body;
    }

    public String getUrl() {
        return url;
    }

    public String getShareSubject() {
        return title;
    }

    public String getShareBody() {
        // The title alone when there is no url; otherwise the title and the url on two lines.
        return url != null ? title + "\n" + url : title;
    }

    public void setDefaultCssUrl(String defaultCssUrl) {
        this.defaultCssUrl = defaultCssUrl;
    }

    public void setInfoBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getCssPath() {
        // Full addresses and missing parts pass defaultCssUrl through unchanged. Otherwise the two
        // are joined as is, e.g. base "a/" and "b.css" give "a/b.css", so baseUrl needs its own
        // trailing slash.
        if (defaultCssUrl == null || baseUrl == null || defaultCssUrl.contains("://")) return defaultCssUrl;
        return baseUrl + defaultCssUrl;
    }
}
