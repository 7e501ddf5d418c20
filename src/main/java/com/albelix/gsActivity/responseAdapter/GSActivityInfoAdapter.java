/*
 * Interprets the reply for a single activity's details. getResponseType accepts replies carrying
 * an activity object. readIO fills the adapter's GSActivity from that object and adds one
 * BookableItem per entry of its bookableItems array. getModal returns that same GSActivity
 * instance, so it holds data only after readIO has run, and calling readIO again adds the bookable
 * items a second time.
 */
package com.albelix.gsActivity.responseAdapter;

import android.util.Log;

import com.albelix.gsActivity.entity.BookableItem;
import com.albelix.gsActivity.entity.GSActivity;
import com.albelix.myfitapplib.App;
import com.albelix.tdcleisure.R;
import com.albelix.utils.MFResponseFactory;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GSActivityInfoAdapter extends MFResponseFactory {

    /**
     * Created with the adapter and shared by readIO and getModal; each readIO call appends more
     * bookable items to it.
     */
    GSActivity activity = new GSActivity();

    public GSActivityInfoAdapter(Listener listener) {
        super(listener);
    }

    @Override
    public int getResponseType(JSONObject data) {
        // Success needs only an activity object to be present; its content is parsed later in
        // readIO.
        if (data instanceof JSONObject && data.optJSONObject("activity") != null)
            return MF_RESPONSE_TYPE_OK;
        else if (data.optString("responseDocType").equals("ERROR_RESPONSE")) {
            try {
                if (data.getString("errorCode").equals("INVALID_LOGIN"))
                    return MF_RESPONSE_TYPE_INVALID_LOGIN;
            } catch (JSONException e) {
            }
            return MF_RESPONSE_TYPE_ERROR;
        }
        return MF_RESPONSE_TYPE_JSON_ERROR_JSON;
    }

    @Override
    public Object getModal(JSONObject jsonObject) {
        return activity;
    }

    @Override
    public void readIO(JSONObject data) throws IOException, JSONException {

        JSONObject jsonObject = null;
        try {
            // A missing or non-object activity field is logged, and other exceptions from
            // activity.readIO are ignored.
            jsonObject = data.getJSONObject("activity");
            activity.readIO(jsonObject);

        } catch (org.json.JSONException e) {
            Log.d("ERROR", e.toString());
            e.printStackTrace();
        } catch (Exception e) {
        }

        try {
            // bookableItems is read from inside the activity object, not from the top level of the
            // reply.
            JSONArray array = jsonObject.getJSONArray("bookableItems");
            int count = array.length();

            // Items are added in array order; a JSONException on any entry ends the loop, keeping
            // the items already added.
            for(int i = 0; i< count; i++) {
                JSONObject item = array.getJSONObject(i);
                BookableItem bookableItem = new BookableItem(item);
                activity.addToBookableItems(bookableItem);
            }
        } catch (org.json.JSONException e) {
            Log.d("ERROR", e.toString());
            e.printStackTrace();
        }

    }

    @Override
    public String getErrorMessageFor(int statusCode) {
        String error = "";
        // Network error, invalid login and all other codes each get their own activity-info
        // message.
        if (statusCode == MF_RESPONSE_TYPE_NETWORK_ERROR)
            error = App.instance().getResources().getString(R.string.gs_activity_network_error_description_info);
        else if (statusCode == MF_RESPONSE_TYPE_INVALID_LOGIN)
            error = App.instance().getResources().getString(R.string.gs_activity_invalid_login_error_description_info);
        else
            error = App.instance().getResources().getString(R.string.gs_activity_unknown_error_description_info);
        return error;
    }


    @Override
    public String getErrorTitleFor(int statusCode) {
        String title = "";
        // Titles follow the same three-way split using the activity-info title strings.
        if (statusCode== MF_RESPONSE_TYPE_NETWORK_ERROR)
            title = App.instance().getResources().getString(R.string.gs_activity_network_error_title_info);
        else if (statusCode == MF_RESPONSE_TYPE_INVALID_LOGIN)
            title = App.instance().getResources().getString(R.string.gs_activity_invalid_login_error_title_info);
        else
            title = App.instance().getResources().getString(R.string.gs_activity_unknown_error_title_info);
        return title;
    }
}
