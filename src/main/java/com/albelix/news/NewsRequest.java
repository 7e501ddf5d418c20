/*
 * Fetches a news list from the active host and turns the JSON reply into News objects for a
 * listener. handleSuccessResponse reads an optional config block, parses each item of data and
 * passes the non-empty list to onSuccessResponse. An empty result goes through
 * throwNoDataFoundError instead. Transport failures reach the listener through
 * didReceiveErrorResponse after the base class has filled in getError().
 */
package com.albelix.news;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFBaseRequest;
import com.albelix.api.MFResponseError;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;
import com.albelix.tdcleisure.R;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsRequest extends MFBaseRequest {

    public NewsRequest(BaseApiClient.Listener listener, long moduleId) {
        super(null, listener);

        // The URL ends with moduleId in decimal, so moduleId = 42 gives the active host followed by
        // /news/list/42; the base constructor got null, so this assignment supplies the only URL.
        this.url = Preferences.getActiveHost(App.instance()) + "/news/list/"+ Long.toString(moduleId);

    }

    public NewsRequest(String url, BaseApiClient.Listener listener) {
        super(url, listener);
    }

    /**
     * Fills the shared error with code MF_RESPONSE_NO_DATA_FOUND and the localized no-news title and description, then
     * reports it to the listener when there is one.
     */
    private void throwNoDataFoundError(){
        getError().setCode(MFResponseError.MF_RESPONSE_NO_DATA_FOUND);
        getError().setTitle(App.getLocaleContext().getResources().getString(R.string.No_News_found_));
        getError().setDescription(App.getLocaleContext().getResources().getString(R.string.no_news_found_description));

        if (listener != null) {
            listener.onErrorResponse(this, getError());
        }
    }


    @Override
    public void handleErrorResponse(MFResponseError error) {

    }
    @Override
    public void didReceiveErrorResponse(IOException e, Response response) {
        super.didReceiveErrorResponse(e, response);
        if (listener != null) {
            listener.onErrorResponse(this, getError());
        }
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();

    }

    @Override
    public void handleSuccessResponse(JSONObject response) {

        String newsBaseUrl = null;
        String defaultCssUrl = null;

        // Config is optional. A missing config object throws NullPointerException and a missing
        // key throws JSONException; both are ignored, so the URLs stay null, or only baseUrl is
        // set.
        try {
            JSONObject configObject = response.optJSONObject("config");
            newsBaseUrl = configObject.getString("baseUrl");
            defaultCssUrl = configObject.getString("defaultCssUrl");
        } catch (JSONException | NullPointerException ignored) {}

        ArrayList<News> news = new ArrayList<>();

        try {
            JSONArray data = response.getJSONArray("data");
            int len = data.length();

            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    // Each item is parsed on its own, so one bad entry is dropped without losing
                    // the rest: three items with the second failing yield a list of two.
                    try {
                        News newsItem = new News(data.getJSONObject(i));
                        newsItem.setDefaultCssUrl(defaultCssUrl);
                        newsItem.setNewsBaseUrl(newsBaseUrl);
                        news.add(newsItem);
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {

        }

        // A missing or empty data array, and an array whose items all fail, end here with the
        // no-news error rather than an empty list.
        if (news.size() != 0) {
            listener.onSuccessResponse(this, news);
        }else{
            throwNoDataFoundError();
        }
    }
    @Override
    public String getErrorMessageFor(int errorCode) {
        return App.getLocaleContext().getString(R.string.club_search_default_error_message_title);
    }
    @Override
    public String getErrorTitleFor(int errorCode) {
        return App.getLocaleContext().getString(R.string.default_unknown_error_message);
    }

}
