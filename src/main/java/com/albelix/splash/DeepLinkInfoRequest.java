/*
 * Fetches the app-side details for an incoming link from the active host's deep-link info
 * endpoint, then gives the listener either a parsed DeepLinkInfo or an error. A reply counts as
 * success only when it parses and carries an app URL. Anything else becomes an unknown-error
 * response sent down the same error path.
 */
package com.albelix.splash;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFBaseRequest;
import com.albelix.api.MFResponseError;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;
import com.albelix.tdcleisure.R;
import com.albelix.utils.Utils;

import org.json.JSONObject;

public class DeepLinkInfoRequest extends MFBaseRequest {

    /**
     * Passes a null URL to the parent, then sets the endpoint from the host chosen in preferences,
     * so the host is read once, when the request is built.
     */
    public DeepLinkInfoRequest(BaseApiClient.Listener listener){
        super(null, listener);
        this.url = Preferences.getActiveHost(App.instance()) + "/deepLink/info/";
    }
    public DeepLinkInfoRequest(String url, BaseApiClient.Listener listener)
    {
        super(url, listener);
    }
    @Override
    public void willSendRequest()
    {
        super.willSendRequest();
    }

    @Override
    public void handleSuccessResponse(JSONObject object)
    {
        DeepLinkInfo push =  null;
        try
        {
            DeepLinkInfo parsed =  new DeepLinkInfo(object);
            // A reply without an app URL is treated like a parse failure, so listeners can rely on
            // getAppUrl being non-null on success.
            if(parsed.getAppUrl() != null){
                push = parsed;
            }
        }catch (Exception e)
        {
            Utils.logE(e.getMessage());
        }
        if(push != null) {
            listener.onSuccessResponse(this, push);
        }else
        {
            // Takes the request's error object, marks it as unknown and sends it to the listener
            // through handleErrorResponse.
            MFResponseError error = getError();
            error.setCode(MFResponseError.MF_RESPONSE_UNKNOWN_ERROR);
            handleErrorResponse(error);
        }
    }



    @Override
    public void handleErrorResponse(MFResponseError e) {
        listener.onErrorResponse(this, e);
    }

    @Override
    public String getErrorMessageFor(int error_code) {
        return App.instance().getString(R.string.default_unknown_error_title);
    }

    @Override
    public String getErrorTitleFor(int error_code) {
        return App.instance().getString(R.string.default_unknown_error_message);
    }
}
