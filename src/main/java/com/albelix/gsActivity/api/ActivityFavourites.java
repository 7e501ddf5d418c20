/*
 * Serves both favourite calls, with the caller choosing the path: the list path or the toggle
 * path, each answered with the full set of favourite ids. A successful reply fills activityIds as
 * strings and hands this request itself to the listener as the response. A reply without the array
 * goes down the error path instead.
 */
package com.albelix.gsActivity.api;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.gsClass.api.GSBaseRequest;
import com.albelix.myfitapplib.App;
import com.albelix.tdcleisure.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The member's favourite activity ids: listed, or after marking or unmarking one.
 */
public class ActivityFavourites extends GSBaseRequest {

    public List<String> activityIds = new ArrayList<>();

    public ActivityFavourites(String path, BaseApiClient.Listener listener) {
        super(null, listener);
        // The path is appended to the configured GS API base, and both calls need a signed-in
        // member.
        url = Config.getInstance().getGSApi() + path;
        isRequiredCredentials = AUTHENTICATION_REQUIRED;
    }

    @Override
    public void handleSuccessResponse(JSONObject dataJson) {
        super.handleSuccessResponse(dataJson);
        JSONArray ids = dataJson.optJSONArray("activityIds");
        // A missing activityIds array counts as a failure and reports getError() rather than an
        // empty list.
        if (ids == null) {
            handleErrorResponse(getError());
            return;
        }
        for (int i = 0; i < ids.length(); i++) {
            // The ids are kept as strings, and optString turns numeric entries into their text.
            activityIds.add(ids.optString(i));
        }
        listener.onSuccessResponse(this, this);
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        if (listener != null) {
            // The error passes through withOwnText before it reaches the listener.
            listener.onErrorResponse(this, withOwnText(error));
        }
    }

    @Override
    public String getErrorMessageFor(int errorCode) {
        // Only an authentication error gets its own text, the not-signed-in description; every
        // other code gets the generic list error.
        return App.instance().getString(errorCode == MFResponseError.AUTHENTICATION_ERROR ? R.string.gs_activity_booking_list_not_logged_in_error_description : R.string.gs_activity_list_unknown_error_summary);
    }

    @Override
    public String getErrorTitleFor(int errorCode) {
        return App.instance().getString(errorCode == MFResponseError.AUTHENTICATION_ERROR ? R.string.gs_activity_login_title : R.string.gs_activity_list_unknown_error_title);
    }
}
