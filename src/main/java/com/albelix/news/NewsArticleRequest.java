/*
 * Fetches one news article and turns the response into a News object, then reports success or
 * failure to the listener. handleSuccessResponse reads "data" into news and copies the base URL
 * and default CSS URL from "config" when they are present. If reading "data" fails, it fills the
 * request's own error with localized not-found texts and sends it through handleErrorResponse.
 */
package com.albelix.news;

import android.util.Log;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFBaseRequest;
import com.albelix.api.MFResponseError;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;
import com.albelix.tdcleisure.R;

import org.json.JSONObject;

public class NewsArticleRequest extends MFBaseRequest {
    public News news = null;

    /**
     * The URL is built as active host + "/news/item/" + path: host "H" and path "abc" give
     * "H/news/item/abc". The parent gets null, and the field is set after the super call.
     */
    public NewsArticleRequest(BaseApiClient.Listener listener, String newsItemDeepLinkUrl) {
        super(null,listener);
        this.url= Preferences.getActiveHost(App.instance())+"/news/item/"+newsItemDeepLinkUrl;
    }

    public NewsArticleRequest(String url, BaseApiClient.Listener listener) {
        super(url, listener);
    }





    /**
     * Only fills the request's error object with the no-data code and localized texts; the
     * listener is notified later by handleErrorResponse.
     */
    private void throwNoDataFoundError() {
        this.getError().setCode(MFResponseError.MF_RESPONSE_NO_DATA_FOUND);
        this.getError().setTitle( App.getLocaleContext().getResources().getString(R.string.NEWS_DETAIL_404_ERROR_TITLE));
        this.getError().setDescription( App.getLocaleContext().getResources().getString(R.string.NEWS_DETAIL_404_ERROR_DESCRIPTION));

    }
    @Override
    public void willSendRequest() {
        super.willSendRequest();
    }
    @Override
    public void handleSuccessResponse(JSONObject response) {
        try {
            JSONObject articleJsonObject = response.getJSONObject("data");
            news = new News(articleJsonObject);
            try {
                // A missing or incomplete "config" is printed and skipped, so the article is still
                // delivered, just without a base URL or CSS URL.
                JSONObject configJsonObject = response.getJSONObject("config");
                Log.d("defaultCssUrl","defaultCssUrl");
                if(configJsonObject != null){
                    news.setNewsBaseUrl(configJsonObject.getString("baseUrl"));
                    news.defaultCssUrl= configJsonObject.getString("defaultCssUrl");
                }

                Log.d("defaultCssUrl",configJsonObject.toString());
            }catch (Exception e){
                e.printStackTrace();
            }

            if (listener != null) {
                listener.onSuccessResponse(this, this);
            }
        } catch (Exception ignore) {
            // A failure while reading "data" leaves news null, which makes the check below send
            // the error.
            throwNoDataFoundError();
        }
        if(news == null)
            handleErrorResponse(getError());
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {

        // A 404 code gets the same news-not-found title and description used for missing data.
        if(this.getError().getCode()==MFResponseError.API_404){
            this.getError().setTitle( App.getLocaleContext().getResources().getString(R.string.NEWS_DETAIL_404_ERROR_TITLE));
            this.getError().setDescription( App.getLocaleContext().getResources().getString(R.string.NEWS_DETAIL_404_ERROR_DESCRIPTION));
        }

        if (listener != null) {
            listener.onErrorResponse(this, error);
        }
    }

    @Override
    public String getErrorMessageFor(int code) {
        // Returns the same localized text whatever the code.
        return App.getLocaleContext().getString(R.string.club_search_default_error_message_title);
    }

    @Override
    public String getErrorTitleFor(int code) {
        return App.getLocaleContext().getString(R.string.default_unknown_error_message);
    }
}
