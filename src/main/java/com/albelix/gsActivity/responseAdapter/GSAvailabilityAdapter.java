/*
 * Interprets an availability reply by filling an AvailabilitySerializer that the caller supplies.
 * getResponseType treats a bookableItems array as success and separates ERROR_RESPONSE documents
 * into invalid login and other JSON errors. getModal parses into the stored serializer and returns
 * it. The two error methods give availability-specific titles and descriptions for network,
 * invalid-login and other codes.
 */
package com.albelix.gsActivity.responseAdapter;

import com.albelix.gsActivity.serializer.AvailabilitySerializer;
import com.albelix.myfitapplib.App;
import com.albelix.tdcleisure.R;
import com.albelix.utils.MFResponseFactory;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GSAvailabilityAdapter extends MFResponseFactory {

    /**
     * Supplied by the caller and filled in place by getModal, so the caller's own reference sees
     * the parsed availability.
     */
    AvailabilitySerializer modal = null;

    public GSAvailabilityAdapter(Listener listener, AvailabilitySerializer modal) {
        super(listener);
        this.modal = modal;
    }


    @Override
    public void readIO(JSONObject jsonObject) throws IOException, JSONException {

    }

    @Override
    public Object getModal(JSONObject jsonObject) {
        // The return value of jsonDeserialize is ignored, and the same instance is handed back on
        // every call rather than a new object.
        modal.jsonDeserialize(jsonObject);
        return modal;
    }

    @Override
    public String getErrorMessageFor(int errorCode) {

        if (errorCode == MF_RESPONSE_TYPE_NETWORK_ERROR) {
            return App.instance().getResources().getString(R.string.gs_activity_network_error_description_availability);
        } else if (errorCode == MF_RESPONSE_TYPE_INVALID_LOGIN) {
            return App.instance().getResources().getString(R.string.gs_activity_invalid_login_error_description_availability);
        } else {
            return App.instance().getResources().getString(R.string.gs_activity_unknown_error_description_availability);
        }
    }

    @Override
    public String getErrorTitleFor(int errorCode) {

        if (errorCode == MF_RESPONSE_TYPE_NETWORK_ERROR) {
            return App.instance().getResources().getString(R.string.gs_activity_network_error_title_availability);
        } else if (errorCode == MF_RESPONSE_TYPE_INVALID_LOGIN) {
            return App.instance().getResources().getString(R.string.gs_activity_invalid_login_error_title_availability);
        } else {
            return App.instance().getResources().getString(R.string.gs_activity_unknown_error_title_availability);
        }
    }

    @Override
    public int getResponseType(JSONObject response) {
        // Success needs only a bookableItems array, empty or not.
        if (response instanceof JSONObject && response.optJSONArray("bookableItems") != null) {
            return MFResponseFactory.MF_RESPONSE_TYPE_OK;
        } else if (response.optString("responseDocType").equals("ERROR_RESPONSE")) {

            try {
                // getString throws when errorCode is missing; the empty catch lets that case fall
                // through to MF_RESPONSE_TYPE_JSON_ERROR_JSON, as does any code other than
                // INVALID_LOGIN.
                String code = response.getString("errorCode");
                if (code.equals("INVALID_LOGIN")) {
                    return MFResponseFactory.MF_RESPONSE_TYPE_INVALID_LOGIN;
                }

            } catch (JSONException e) {
            }
            return MFResponseFactory.MF_RESPONSE_TYPE_JSON_ERROR_JSON;

        } else {
            return MFResponseFactory.MF_RESPONSE_TYPE_ERROR;
        }
    }
}
