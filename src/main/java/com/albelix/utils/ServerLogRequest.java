/*
 * Builds a POST to the active host's /log/event, with the app id and the event type's enum name as
 * parameters. Responses are ignored, and the error text it offers is the same generic title and
 * message whatever the code.
 */
package com.albelix.utils;

import com.albelix.api.MFBaseRequest;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;
import com.albelix.tdcleisure.R;

import org.json.JSONObject;

/**
 * Sends a usage event (module open, club search, share, code scan, article view) to the main API.
 */
public class ServerLogRequest extends MFBaseRequest {

    public enum EventType {
        MODULE_OPEN, CLUB_SEARCH, SHARE, CODE_SCAN, INFO_ARTICLE_VIEW
    }

    public ServerLogRequest(EventType eventType) {
        // The host is read when the request is built, so the URL reflects the host active at that
        // moment.
        super(Preferences.getActiveHost(App.instance()) + "/log/event", null);
        setRequestMethod(HTTPMethod.POST);
        addParam("appid", Config.getAppId());
        addParam("eventType", eventType.name());
    }

    /**
     * Neither outcome changes any app state.
     */
    @Override
    public void handleSuccessResponse(JSONObject response) {
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
    }

    @Override
    public String getErrorMessageFor(int errorCode) {
        return App.instance().getString(R.string.default_unknown_error_message);
    }

    @Override
    public String getErrorTitleFor(int errorCode) {
        return App.instance().getString(R.string.default_unknown_error_title);
    }
}
