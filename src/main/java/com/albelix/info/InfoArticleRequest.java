/*
 * Fetches one info article from the server and hands it to a listener as an Info object. The
 * id-based constructor builds the URL from the active host plus "/info/item/" and the article id.
 * The href constructor passes its URL straight to the base request. handleSuccessResponse builds
 * the Info from the response's "data" object and copies optional page settings from "config".
 * Every failure ends in handleErrorResponse, which reports it to the same listener.
 */
package com.albelix.info;

import android.util.Log;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFBaseRequest;
import com.albelix.api.MFResponseError;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;
import com.albelix.tdcleisure.R;

import org.json.JSONObject;

public class InfoArticleRequest extends MFBaseRequest {
    /**
     * Stays null until "data" parses into an Info; handleSuccessResponse uses that null to decide
     * whether to report an error.
     */
    public Info info = null;

    public InfoArticleRequest(String href, BaseApiClient.Listener listener) {
        super(href, listener);
    }

    public InfoArticleRequest(BaseApiClient.Listener listener, String articleId) {
        super(null, listener);
        url = Preferences.getActiveHost(App.instance())+"/info/item/" + articleId;
    }
    /**
     * Marks the response as holding no article: it sets code MF_RESPONSE_NO_DATA_FOUND and the info-detail 404 title
     * and description on the shared error object, which handleErrorResponse then forwards.
     */
    private void throwNoDataFoundError(){
        this.getError().setCode(MFResponseError.MF_RESPONSE_NO_DATA_FOUND);
        this.getError().setTitle(App.getLocaleContext().getResources().getString(R.string.INFO_DETAIL_404_ERROR_TITLE));
        this.getError().setDescription(App.getLocaleContext().getResources().getString(R.string.INFO_DETAIL_404_ERROR_DESCRIPTION));
    }
    @Override
    public void willSendRequest() {
        super.willSendRequest();
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        try {
            JSONObject data = response.getJSONObject("data");
            info = new Info(data,false);
            // Nested try, so a missing or malformed "config" only loses the base URL and CSS URL
            // and the article is still delivered.
            try {
                JSONObject config = response.getJSONObject("config");
                Log.d("defaultCssUrl", "defaultCssUrl");
                if (config != null) {
                    info.setInfoBaseUrl(config.getString("baseUrl"));
                    info.defaultCssUrl=config.getString("defaultCssUrl");
                }
                Log.d("defaultCssUrl", config.toString());
            }catch (Exception e){
                e.printStackTrace();
            }
            if (listener != null) {
                listener.onSuccessResponse(this, info);
            }
        }catch (Exception e){
            throwNoDataFoundError();
        }

        // A missing "data" object or an Info that fails to build leaves info null, so the listener
        // gets an error instead of a success.
        if (info == null){
            handleErrorResponse(getError());
        }


    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        // Code API_404 gets the same localized title and description as the no-data case before it is
        // passed to the listener.
        if(getError().getCode() == MFResponseError.API_404){
            this.getError().setTitle(App.getLocaleContext().getResources().getString(R.string.INFO_DETAIL_404_ERROR_TITLE));
            this.getError().setDescription(App.getLocaleContext().getResources().getString(R.string.INFO_DETAIL_404_ERROR_DESCRIPTION));
        }
        if (listener != null) {
            listener.onErrorResponse(this, getError());
        }
    }
    @Override
    public String getErrorMessageFor(int status) {
       return App.getLocaleContext().getString(R.string.club_search_default_error_message_title);
    }

    @Override
    public String getErrorTitleFor(int status) {
        return App.getLocaleContext().getString(R.string.default_unknown_error_message);
    }
}
