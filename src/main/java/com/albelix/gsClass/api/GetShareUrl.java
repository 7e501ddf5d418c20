/*
 * Requests a shareable deep link, either from the active host's createDeepLink path or from a path
 * on that host supplied by the caller. handleSuccessResponse wraps the reply in a DeepLinkInfo
 * when it carries a url key and passes that object to the listener. Any exception while reading
 * leaves the object null and reports a failure with the deep-link error texts. The class extends
 * MFBaseRequest and does not call a base success handler first.
 */
package com.albelix.gsClass.api;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFBaseRequest;
import com.albelix.api.MFResponseError;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;
import com.albelix.splash.DeepLinkInfo;
import com.albelix.tdcleisure.R;

import org.json.JSONObject;

public class GetShareUrl extends MFBaseRequest {

    public GetShareUrl(BaseApiClient.Listener listener) {
        super(null, listener);
        this.url =Preferences.getActiveHost(App.instance()) +"/Gladstone/createDeepLink/";
    }
    /**
     * The given path is appended straight after the active host with no separator added, so "/x"
     * gives host + "/x".
     */
    public GetShareUrl(String url,BaseApiClient.Listener listener) {
        super(null, listener);
        this.url = Preferences.getActiveHost(App.instance())+url;
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
    }

    @Override
    public void handleSuccessResponse(JSONObject data) {

        DeepLinkInfo deepLinkInfo = null;

        try {
            String URLName=data.getString("url");
            if(URLName !=null) {
                deepLinkInfo =new DeepLinkInfo(data);
            }

        } catch (Exception e) {
        }


        // Every exception, including a missing url key, is swallowed so that it reaches this
        // branch; only the title and description are set here, not a code.
        if (deepLinkInfo == null) {
            getError().setTitle(App.instance().getResources().getString(R.string.create_deep_link_failed_title));
            getError().setDescription(App.instance().getResources().getString(R.string.create_deep_link_failed_message));
            handleErrorResponse(getError());
        } else {

            listener.onSuccessResponse(this, deepLinkInfo);
        }
    }

    @Override
    public String getErrorMessageFor(int code) {
        return App.instance().getString(R.string.club_search_default_error_message_title);
    }

    @Override
    public String getErrorTitleFor(int code) {
        return App.instance().getString(R.string.default_unknown_error_message);
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {

        if (listener != null) {
            // getError() is delivered instead of the error argument.
            listener.onErrorResponse(this, getError());
        }
    }
}
