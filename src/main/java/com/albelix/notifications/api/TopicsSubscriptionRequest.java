/*
 * Requests the topic subscriptions of this app installation from the active host and hands them to
 * the listener as an Info object. The default constructor builds the URL from the installation id,
 * and willSendRequest marks the request as an array request. handleSuccessResponse either reports
 * success or sets the no-data error and routes it through handleErrorResponse. handleErrorResponse
 * is the one place that calls onErrorResponse.
 */
package com.albelix.notifications.api;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFBaseRequest;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.info.Info;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;
import com.albelix.tdcleisure.R;

import org.json.JSONObject;

/*  This class is responsible for calling the api's responsible for:
    1. /appInstallation/topicsubscriptions/<appInstallationID>
*/

public class TopicsSubscriptionRequest extends MFBaseRequest {
    public Info info = null;

    public TopicsSubscriptionRequest(BaseApiClient.Listener listener) {
        super(null, listener);

        this.url = Preferences.getActiveHost(App.instance()) + "/appInstallation/topicsubscriptions/"+ Config.getInstance().getAppInstallationId();
    }

    public TopicsSubscriptionRequest(String uri, BaseApiClient.Listener listener) {
        super(uri, listener);
    }

    private void throwNoDataFoundError(){
        getError().setCode(MFResponseError.MF_RESPONSE_NO_DATA_FOUND);
        getError().setTitle(App.instance().getResources().getString(R.string.topic_subscription_404_error_tittle));
        getError().setDescription(App.instance().getResources().getString(R.string.topic_subscription_404_error_description));
    }

    @Override
    public void willSendRequest() {
        // isArrayRequest is set before the base preparation in super.willSendRequest runs.
        isArrayRequest = true;

        super.willSendRequest();
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {

        try {
            // A missing data object or a failing Info constructor lands in the catch. info then
            // stays null, and the check below reports MF_RESPONSE_NO_DATA_FOUND with the topic-subscription texts.
            JSONObject data = response.getJSONObject("data");

            info = new Info(data, false);
            if (listener != null) {
                listener.onSuccessResponse(this, info);
            }
        } catch (Exception e) {
            throwNoDataFoundError();
        }

        if (info == null) {
            handleErrorResponse(getError());
        }
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {

        // API_404 gets the same title and description as the no-data error; other codes keep
        // whatever texts are already on the error.
        if (getError().getCode() == MFResponseError.API_404){
            getError().setTitle(App.instance().getResources().getString(R.string.topic_subscription_404_error_tittle));
            getError().setDescription(App.instance().getResources().getString(R.string.topic_subscription_404_error_description));
        }
        if (listener != null) {
            listener.onErrorResponse(this, getError());
        }
    }

    @Override
    public String getErrorMessageFor(int errorCode) {
        String errorMessage = App.instance().getString(R.string.topic_subscription_default_error_message_title);

        return errorMessage;

    }

    @Override
    public String getErrorTitleFor(int errorTittleCode) {
        return App.instance().getString(R.string.default_unknown_error_message);
    }
}
