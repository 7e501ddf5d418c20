package com.albelix.home;

import com.albelix.api.MFResponseError;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.model.ModelHomeScreen;
import com.albelix.tdcleisure.R;
import com.albelix.utils.MFResponseFactory;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeContentResponse extends MFResponseFactory {


    public HomeContentResponse(Listener listener) {
        super(listener);
    }

    @Override
    public void readIO(JSONObject root) throws IOException, JSONException {

    }

    @Override
    public int getResponseType(JSONObject root) {
        if(root.optString("responseStatus") != null && root.optString("responseStatus").equals("ERROR")){
            int errorId = root.optInt("errorId",MFResponseError.MF_RESPONSE_UNKNOWN_ERROR);
            switch (errorId){
                case 3:

                    getError().setErrorSummary(App.getLocaleContext().getResources().getString(R.string.HOME_ERRMSG_CLUB_NOT_FOUND));
                    break;
                case 4:

                    getError().setErrorSummary(App.getLocaleContext().getResources().getString(R.string.HOME_ERRMSG_ACCOUNT_NOT_ACTIVE));
                    break;
                case 5:
                    getError().setErrorSummary(App.getLocaleContext().getResources().getString(R.string.HOME_ERRMSG_NO_HOMESCREEN_CONFIGURED));
                    break;
                case 6:
                    getError().setErrorSummary(App.getLocaleContext().getResources().getString(R.string.HOME_ERRMSG_CLUB_NOT_ACTIVE));
                    break;
            }
            return 103;
        }else if(root instanceof JSONObject){
            return 0;
        }else{
            return  100;
        }
    }

    @Override
    public Object getModal(JSONObject root) {

        try {
            return new ModelHomeScreen(root);
        }  catch (Exception e) {
            return null;
        }
    }

    @Override
    public String getErrorMessageFor(int errorCode) {

        String message = "";


            if (errorCode == 102) {
                App.instance();
                message = App.getLocaleContext().getResources().getString(R.string.gs_activity_list_network_error_summary);
            }
            else if (errorCode == 101) {
                message = App.getLocaleContext().getResources().getString(R.string.gs_activity_list_unknown_error_summary);
            }else{
            message = App.getLocaleContext().getResources().getString(R.string.gs_activity_list_unknown_error_summary);
        }

        return message;
    }

    @Override
    public String getErrorTitleFor(int errorCode) {

        String message = "";


            if (errorCode == 102) {
                App.instance();
                message = App.getLocaleContext().getResources().getString(R.string.gs_activity_list_network_error_title);
            }
            else if (errorCode == 101) {
                message = App.getLocaleContext().getResources().getString(R.string.gs_activity_list_unknown_error_title);
            }else{
            message = App.getLocaleContext().getResources().getString(R.string.gs_activity_list_unknown_error_title);
        }

        return message;
    }
}
