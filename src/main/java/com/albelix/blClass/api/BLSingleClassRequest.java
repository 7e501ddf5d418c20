/*
 * Fetches one class by id from "/classes/<id>" and parses the reply's "data" object into a
 * BLScheduleItem. The item is kept in the public item field, which the listener reads after the
 * success callback. A missing "data" object or a null response sets the error code to
 * MF_RESPONSE_UNKNOWN_ERROR and goes through handleErrorResponse, which fills any missing title
 * and description from the code-based tables before calling onErrorResponse.
 */
package com.albelix.blClass.api;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.blClass.model.BLScheduleItem;
import com.albelix.config.Config;
import com.albelix.home.HomeLayout;
import com.albelix.myfitapplib.App;
import com.albelix.tdcleisure.R;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class BLSingleClassRequest extends BLBaseRequest{
    public HomeLayout homeLayout;
    /**
     * Holds the parsed class after a success; it keeps its earlier value when the item constructor
     * throws IOException.
     */
    public BLScheduleItem item;
    public BLSingleClassRequest(String class_id, BaseApiClient.Listener listener) {
        super(null, listener);
        this.url = Config.getInstance().getGSApi() + "/classes/" + class_id;
    }
    /**
     * Here the url is built from serverUrl itself, not from baseUrl.
     */
    public BLSingleClassRequest(String serverUrl,String class_id, BaseApiClient.Listener listener) {
        super(null, listener);
        setBaseUrl(serverUrl);
        this.url = serverUrl + "/classes/" + class_id;
    }
    public void willSendRequest(){
        super.willSendRequest();
    }

    public void handleSuccessResponse(JSONObject response){
        // The base class handles the reply first; the parsing below runs after that.
        super.handleSuccessResponse(response);
        boolean hasError = true;
        try {
            // A missing "data" key throws JSONException and a null response throws
            // NullPointerException; both skip the hasError reset below.
            JSONObject dataResponse = response.getJSONObject("data");
            try {
                // An IOException is caught here and does not keep hasError true, so the listener
                // is told of success even though item was not replaced.
                item = new BLScheduleItem(dataResponse);
            } catch (IOException e) {
                e.printStackTrace();
            }
            hasError = false;

        } catch (JSONException e){
            e.printStackTrace();
        } catch (NullPointerException e){
            e.printStackTrace();
        }

        if (hasError == true){
            // The code is overwritten before the hand-off, so the title and description filled in
            // next follow the unknown-error strings.
            this.getError().setCode(MFResponseError.MF_RESPONSE_UNKNOWN_ERROR);
            handleErrorResponse(this.getError());
        }
        else if(this.listener != null) {
            this.listener.onSuccessResponse(this, this);
        }
    }

    /**
     * Unlike the other requests, this fills the error object it is given rather than
     * this.getError().
     */
    public void handleErrorResponse(MFResponseError error){
        if (this.listener != null) {
            if (!error.hasErrorTitle()){
                error.setTitle(getErrorTitleFor(error.getCode()));
            }
            if (!error.hasErrorDescription()){
                error.setDescription(getErrorMessageFor(error.getCode()));
            }
            this.listener.onErrorResponse(this, error);
        }
    }

    /**
     * No-network gets its own message, authentication gets the unauthorised-request description,
     * and every other code gets the generic one.
     */
    public String getErrorMessageFor(int errorCode){
        String message = "";
        switch (errorCode){
            case MFResponseError.MF_REQUEST_NO_NETWORK: {
                message = App.instance().getString(R.string.default_no_networks_error_message);
                break;
            }
            case MFResponseError.MF_REQUEST_TIME_OUT:
            case MFResponseError.MF_RESPONSE_UNKNOWN_ERROR:{
                message = App.instance().getString(R.string.bl_api_unknown_error_description);
                break;
            }
            case MFResponseError.AUTHENTICATION_ERROR:{
                message = App.instance().getString(R.string.bl_unauthorised_request_description);
                break;
            }
            default:{
                message = App.instance().getString(R.string.bl_api_unknown_error_description);
            }
        }
        return message;
    }

    /**
     * Titles follow the same grouping as the messages: no-network, authentication, and everything
     * else together.
     */
    public String getErrorTitleFor(int errorCode){
        String message = "";
        switch (errorCode){
            case MFResponseError.MF_REQUEST_NO_NETWORK: {
                message = App.instance().getString(R.string.default_no_networks_error_title);
                break;
            }
            case MFResponseError.MF_REQUEST_TIME_OUT:
            case MFResponseError.MF_RESPONSE_UNKNOWN_ERROR:{
                message = App.instance().getString(R.string.bl_api_unknown_error_title);
                break;
            }
            case MFResponseError.AUTHENTICATION_ERROR:{
                message = App.instance().getString(R.string.bl_unauthorised_request_title);
                break;
            }
            default:{
                message = App.instance().getString(R.string.bl_api_unknown_error_title);
            }
        }
        return message;
    }

}
