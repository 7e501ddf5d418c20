/*
 * Interprets the server's reply to a slot update for one booking. getResponseType sorts the JSON
 * into success, invalid login, error document or generic error. getModal turns a successful reply
 * into the deserialized result for the stored booking reference. The two error methods map a
 * response code to localized text. The booking reference is the only state: it is set at
 * construction and read on each getModal call.
 */
package com.albelix.gsActivity.responseAdapter;

import com.albelix.gsActivity.serializer.ActivityUpdateSlotSerializer;
import com.albelix.myfitapplib.App;
import com.albelix.tdcleisure.R;
import com.albelix.utils.MFResponseFactory;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GSActivityUpdateSlotResponse extends MFResponseFactory {
    /**
     * Defaults to 0, is set by the only constructor, and is handed to each new serializer.
     */
    public int bookingRef = 0;

    public GSActivityUpdateSlotResponse(Listener listener, int bookingRef){
        super(listener);
        this.bookingRef = bookingRef;
    }
    @Override
    public void readIO(JSONObject jsonObject) throws IOException, JSONException {

    }

    @Override
    public Object getModal(JSONObject jsonObject) {
        // A fresh serializer is made on each call, so repeated calls share no parse state; the
        // caller gets whatever jsonDeserialize returns, not the serializer itself.
        ActivityUpdateSlotSerializer activityUpdateSlotSerializer = new ActivityUpdateSlotSerializer(bookingRef);
        return activityUpdateSlotSerializer.jsonDeserialize(jsonObject);
    }

    @Override
    public String getErrorMessageFor(int errorCode) {
        if (errorCode == MF_RESPONSE_TYPE_NETWORK_ERROR) {
            return App.instance().getResources().getString(R.string.gs_activity_list_network_error_summary);
        } else if (errorCode == MF_RESPONSE_TYPE_INVALID_LOGIN) {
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
        // Success needs only a bookings array, even an empty one; optJSONArray gives null when the
        // key is absent or is not an array.
        if (response instanceof JSONObject
                && response.optJSONArray("bookings") != null) {
            return MFResponseFactory.MF_RESPONSE_TYPE_OK;
        } else if (response.optString("responseDocType") != null
                && response.optString("responseDocType").equals("ERROR_RESPONSE")) {

            // optString gives an empty string for a missing key, so an ERROR_RESPONSE document
            // without errorCode ends as MF_RESPONSE_TYPE_JSON_ERROR_JSON.
            String code = response.optString("errorCode");
            if (code != null && code instanceof String && code.equals("INVALID_LOGIN")) {
                return MF_RESPONSE_TYPE_INVALID_LOGIN;
            }

            return MF_RESPONSE_TYPE_JSON_ERROR_JSON;

        } else {
            return MF_RESPONSE_TYPE_ERROR;
        }
    }
}
