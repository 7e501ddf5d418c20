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
    public int gatResponseType(JSONObject data) {
        if (data instanceof JSONObject && data.optString("responseDocType").equals("BOOKING_SUCCESS")) {
            return 0;
        } else if (data.optString("responseDocType").equals("ERROR_RESPONSE")) {
            try {
                if (data.getString("errorCode").equals("INVALID_LOGIN"))
                    return 101;
            } catch (JSONException e) {
            }
            return 103;
        }
        return 100;
    }

    @Override
    public GSActivityBook getModal(JSONObject jsonObject) {
        return new ActivityBookSerializer().jsonDeserialize(jsonObject);
    }

    @Override
    public void readIO(JSONObject data) throws IOException, JSONException {

    }

    @Override
    public String getErrorMessageFor(int statusCode) {
        String error = "";
        if (statusCode == 102)
            error =  App.instance().getResources().getString(R.string.gs_activity_network_error_description_book);
        else if (statusCode == 101)
            error =  App.instance().getResources().getString(R.string.gs_activity_invalid_login_error_description_book);
        else
            error =  App.instance().getResources().getString(R.string.gs_activity_unknown_error_description_book);
        return error;
    }


    @Override
    public String getErrorTitleFor(int statusCode) {
        String title = "";
        if (statusCode== 102)
            title = App.instance().getResources().getString(R.string.gs_activity_network_error_title_book);
        else if (statusCode == 101)
            title = App.instance().getResources().getString(R.string.gs_activity_invalid_login_error_title_book);
        else
            title = App.instance().getResources().getString(R.string.gs_activity_unknown_error_title_book);
        return title;
    }



}
