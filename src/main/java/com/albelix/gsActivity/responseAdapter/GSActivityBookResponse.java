/*
 * Interprets the JSON reply to a booking request. getResponseType sorts the reply into success,
 * invalid login, generic error or malformed reply. getModal turns the whole object into a
 * GSActivityBook through ActivityBookSerializer. The two error methods pick booking-specific
 * message and title strings from app resources for a status code.
 */
package com.albelix.gsActivity.responseAdapter;

import com.albelix.gsActivity.entity.GSActivityBook;
import com.albelix.gsActivity.serializer.ActivityBookSerializer;
import com.albelix.myfitapplib.App;
import com.albelix.tdcleisure.R;
import com.albelix.utils.MFResponseFactory;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GSActivityBookResponse extends MFResponseFactory {

    public GSActivityBookResponse(Listener listener) {
        super(listener);
    }

    @Override
    public int getResponseType(JSONObject data) {
        // A responseDocType of BOOKING_SUCCESS is the only success; a missing field reads as an
        // empty string from optString and matches neither branch.
        if (data instanceof JSONObject && data.optString("responseDocType").equals("BOOKING_SUCCESS")) {
            return MF_RESPONSE_TYPE_OK;
        } else if (data.optString("responseDocType").equals("ERROR_RESPONSE")) {
            // Example: {"responseDocType":"ERROR_RESPONSE","errorCode":"INVALID_LOGIN"} gives
            // MF_RESPONSE_TYPE_INVALID_LOGIN; with no errorCode, getString throws, the catch
            // ignores it and the generic error code is returned.
            try {
                if (data.getString("errorCode").equals("INVALID_LOGIN"))
                    return MF_RESPONSE_TYPE_INVALID_LOGIN;
            } catch (JSONException e) {
            }
            return MF_RESPONSE_TYPE_ERROR;
        }
        // Any other doc type, or none at all, is reported as a malformed reply.
        return MF_RESPONSE_TYPE_JSON_ERROR_JSON;
    }

    @Override
    public GSActivityBook getModal(JSONObject jsonObject) {
        return new ActivityBookSerializer().jsonDeserialize(jsonObject);
    }

    /**
     * Nothing is parsed here; the model is built straight from the JSON in getModal.
     */
    @Override
    public void readIO(JSONObject data) throws IOException, JSONException {

    }

    @Override
    public String getErrorMessageFor(int statusCode) {
        String error = "";
        // Every status code other than network error and invalid login gets the unknown-error
        // text.
        if (statusCode == MF_RESPONSE_TYPE_NETWORK_ERROR)
            error =  App.instance().getResources().getString(R.string.gs_activity_network_error_description_book);
        else if (statusCode == MF_RESPONSE_TYPE_INVALID_LOGIN)
            error =  App.instance().getResources().getString(R.string.gs_activity_invalid_login_error_description_book);
        else
            error =  App.instance().getResources().getString(R.string.gs_activity_unknown_error_description_book);
        return error;
    }


    @Override
    public String getErrorTitleFor(int statusCode) {
        String title = "";
        // Titles follow the same three-way split as the messages, using the booking-specific title
        // strings.
        if (statusCode== MF_RESPONSE_TYPE_NETWORK_ERROR)
            title = App.instance().getResources().getString(R.string.gs_activity_network_error_title_book);
        else if (statusCode == MF_RESPONSE_TYPE_INVALID_LOGIN)
            title = App.instance().getResources().getString(R.string.gs_activity_invalid_login_error_title_book);
        else
            title = App.instance().getResources().getString(R.string.gs_activity_unknown_error_title_book);
        return title;
    }



}
