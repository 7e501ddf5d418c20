/*
 * Interprets the JSON reply listing the user's bookings. A reply counts as success when it carries
 * a bookings array, and error replies are split into invalid login or generic error. getModal
 * passes the object to ActivityBookingsSerializer to produce the list adapter's BookingsData. The
 * error methods map a status code to list-level strings.
 */
package com.albelix.gsActivity.responseAdapter;

import com.albelix.gsActivity.adapter.MyBookingsListAdapter;
import com.albelix.gsActivity.serializer.ActivityBookingsSerializer;
import com.albelix.myfitapplib.App;
import com.albelix.tdcleisure.R;
import com.albelix.utils.MFResponseFactory;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GSActivityBookingsResponse extends MFResponseFactory
{
    public GSActivityBookingsResponse(Listener listener) {
        super(listener);
    }

    @Override
    public int getResponseType(JSONObject data) {

        // Success depends only on a bookings array being present, not on responseDocType, so
        // {"bookings":[]} is a success with no bookings.
        if (data instanceof JSONObject && data.optJSONArray("bookings") != null){
            return MF_RESPONSE_TYPE_OK;
        } else if (data.optString("responseDocType").equals("ERROR_RESPONSE")){
            // A missing errorCode makes getString throw; the exception is ignored and the generic
            // error code is returned.
            try {
                if (data.getString("errorCode").equals("INVALID_LOGIN"))
                    return MF_RESPONSE_TYPE_INVALID_LOGIN;
            } catch (JSONException e) {
            }
            return MF_RESPONSE_TYPE_ERROR;
        }

        // Replies with neither a bookings array nor ERROR_RESPONSE are reported as malformed.
        return MF_RESPONSE_TYPE_JSON_ERROR_JSON;
    }

    @Override
    public MyBookingsListAdapter.BookingsData getModal(JSONObject data) {
        ActivityBookingsSerializer activityBookingsSerializer = new ActivityBookingsSerializer();
        return activityBookingsSerializer.jsonDeserialize(data);
    }

    /**
     * Nothing is read here; the whole conversion happens in getModal.
     */
    @Override
    public void readIO(JSONObject data) throws IOException, JSONException {
    }

    @Override
    public String getErrorMessageFor(int statusCode) {
        // Invalid login and every other non-network code share the unknown-error summary string.
        if (statusCode== MF_RESPONSE_TYPE_NETWORK_ERROR)
            return App.instance().getResources().getString(R.string.gs_activity_list_network_error_summary);
        else if (statusCode == MF_RESPONSE_TYPE_INVALID_LOGIN)
            return App.instance().getResources().getString(R.string.gs_activity_list_unknown_error_summary);
        else
            return App.instance().getResources().getString(R.string.gs_activity_list_unknown_error_summary);
    }

    @Override
    public String getErrorTitleFor(int statusCode) {
        // Titles use the same mapping: a network title, otherwise the unknown-error title.
        if (statusCode== MF_RESPONSE_TYPE_NETWORK_ERROR)
            return App.instance().getResources().getString(R.string.gs_activity_list_network_error_title);
        else if (statusCode == MF_RESPONSE_TYPE_INVALID_LOGIN)
            return App.instance().getResources().getString(R.string.gs_activity_list_unknown_error_title);
        else
            return App.instance().getResources().getString(R.string.gs_activity_list_unknown_error_title);
    }
}
