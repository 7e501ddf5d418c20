/*
 * Interprets the global-info reply. A response counts as successful when it carries a globalInfo
 * object. getModal then parses the whole response into a new GlobalInfoSerializer. Error titles
 * and messages come from the activity-list strings, with separate text only for network errors.
 */
package com.albelix.gsActivity.responseAdapter;

import com.albelix.gsActivity.serializer.GlobalInfoSerializer;
import com.albelix.myfitapplib.App;
import com.albelix.tdcleisure.R;
import com.albelix.utils.MFResponseFactory;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GSGlobalInfoResponse extends MFResponseFactory {

    public GSGlobalInfoResponse(Listener listener) {
        super(listener);
    }

    @Override
    public void readIO(JSONObject jsonObject) throws IOException, JSONException {

    }

    @Override
    public Object getModal(JSONObject jsonObject) {
        // A new serializer is made on each call, filled by jsonDeserialize and returned itself, so
        // its parsed fields carry the result.
        GlobalInfoSerializer globalInfoSerializer = new GlobalInfoSerializer();
        globalInfoSerializer.jsonDeserialize(jsonObject);
        return globalInfoSerializer;
    }

    @Override
    public String getErrorMessageFor(int errorCode) {
        if (errorCode == MF_RESPONSE_TYPE_NETWORK_ERROR) {
            return App.instance().getResources().getString(R.string.gs_activity_list_network_error_summary);
        } else if (errorCode == MF_RESPONSE_TYPE_INVALID_LOGIN) {
            // Invalid login shares the unknown-error summary.
            return App.instance().getResources().getString(R.string.gs_activity_list_unknown_error_summary);
        } else {
            return App.instance().getResources().getString(R.string.gs_activity_list_unknown_error_summary);
        }
    }

    @Override
    public String getErrorTitleFor(int errorCode) {

        if (errorCode == MF_RESPONSE_TYPE_NETWORK_ERROR) {
            return App.instance().getResources().getString(R.string.gs_activity_list_network_error_title);
        } else if (errorCode == MF_RESPONSE_TYPE_INVALID_LOGIN) {
            return App.instance().getResources().getString(R.string.gs_activity_list_unknown_error_title);
        } else {
            return App.instance().getResources().getString(R.string.gs_activity_list_unknown_error_title);
        }
    }

    @Override
    public int getResponseType(JSONObject response) {
        // There are only two outcomes. A globalInfo object means success, and anything else,
        // including a server error document, is the generic MF_RESPONSE_TYPE_ERROR, so this method
        // never yields INVALID_LOGIN.
        if (response instanceof JSONObject
                && response.optJSONObject("globalInfo") != null) {
            return MFResponseFactory.MF_RESPONSE_TYPE_OK;
        } else {
            return MF_RESPONSE_TYPE_ERROR;
        }
    }
}
