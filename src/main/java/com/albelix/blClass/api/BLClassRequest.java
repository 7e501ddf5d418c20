/*
 * Fetches the class schedule with a POST to "/classes", sending credentials only when they are
 * available. The response's Sessions array is turned into BLScheduleItem objects in list. The
 * result is then checked in order: an empty list reports a no-data error with the empty-list
 * texts, a parse failure after at least one item reports an unknown error, and anything else goes
 * to the listener's success callback with this request as payload. The error code from the
 * superclass is not checked, so a "Success" false reply is still parsed.
 */
package com.albelix.blClass.api;

import com.albelix.api.MFResponseError;
import com.albelix.blClass.model.BLScheduleItem;
import com.albelix.config.Config;
import com.albelix.home.HomeLayout;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.model.gs.GSGlobalInfo;
import com.albelix.tdcleisure.R;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Api call to get class schedule
 */
public class BLClassRequest extends BLBaseRequest {

    public HomeLayout homeLayout;

    /**
     * Items are appended without clearing first, so the list holds every session this instance has
     * parsed.
     */
    public ArrayList<BLScheduleItem> list = new ArrayList<>();
    public GSGlobalInfo config = new GSGlobalInfo();

    /**
     * Constructor
     * @param listener Listener instance to receive callback from the request instance
     */
    public BLClassRequest( Listener listener) {
        super(null,listener);
        this.url = Config.getInstance().getGSApi() + "/classes";
        setRequestMethod(HTTPMethod.POST);
        // Uses the middle level, unlike the other requests here, which either require credentials
        // or do not.
        this.isRequiredCredentials = BLBaseRequest.AUTHENTICATION_REQUIRED_IF_AVAILABLE;
    }
    public BLClassRequest(String baseUrl, Listener listener) {
        super(null,listener);
        setBaseUrl(baseUrl);
        this.url = baseUrl + "/classes";
        setRequestMethod(HTTPMethod.POST);
        this.isRequiredCredentials = BLBaseRequest.AUTHENTICATION_REQUIRED_IF_AVAILABLE;
    }

    /**
     * Override method of BaseApiClient <br>
     * Add parameters and sending parameters to server
     */
    @Override
    public void willSendRequest() {
        super.willSendRequest();
    }

    /**
     * Override method of BaseApiClient <br>
     * Handle server response after sending parameters to server
     * @param data Data from server
     */
    @Override
    public void handleSuccessResponse(JSONObject data) {
        // Sets error fields when "Success" is false, but the parsing and result checks below
        // replace or ignore them.
        super.handleSuccessResponse(data);
        boolean
            error = false;
        try{
            JSONArray classesArray = data.getJSONArray("Sessions");
            int count = classesArray.length();

            for (int i = 0; i < count; i++) {
                JSONObject sessionJson = classesArray.getJSONObject(i);
                try {
                    // An item whose constructor throws IOException is logged and skipped while the
                    // loop continues; for example, five sessions with one bad one give four items
                    // and a success callback.
                    BLScheduleItem item = new BLScheduleItem(sessionJson);
                    this.list.add(item);
                } catch (IOException ie) {
                    ie.printStackTrace();
                }

            }
        }catch (JSONException e){
            e.printStackTrace();
            error = true;
        }catch (NullPointerException ee){
            ee.printStackTrace();
            error = true;
        }
        // Checked before error, so a reply with no Sessions key (error true, list empty) reports
        // MF_RESPONSE_NO_DATA_FOUND, not an unknown error.
        if(list.size() == 0){
            getError().setCode(MFResponseError.MF_RESPONSE_NO_DATA_FOUND);
            getError().setTitle(App.instance().getString(R.string.GS_LIST_MSGTITLE_EMPTY));
            getError().setDescription(App.instance().getString(R.string.GS_LIST_MSG_EMPTY));
            handleErrorResponse(getError());
        } else if( error ) {
            getError().setCode(MFResponseError.MF_RESPONSE_UNKNOWN_ERROR);
            handleErrorResponse(getError());
        }
        else {
            if (listener != null) {
                listener.onSuccessResponse(this, this);

            }
        }


    }


    @Override
    public void handleErrorResponse(MFResponseError e) {
        if (listener != null) {
            // Fills only missing text, so the empty-list title and description set above stay as
            // they are.
            if( ! e.hasErrorTitle() ) {
                e.setTitle(getErrorTitleFor(e.getCode()));
            }
            if( ! e.hasErrorDescription() ) {
                e.setDescription(getErrorMessageFor(e.getCode()));
            }
            listener.onErrorResponse(this, e);
        }
    }

    /**
     * Uses the generic API texts, with separate text for no network and for authentication.
     */
    public String getErrorMessageFor(int errCode) {
        String errorMsg;
        switch (errCode){
            case MFResponseError.MF_REQUEST_NO_NETWORK  :
                errorMsg = App.instance().getString(R.string.default_no_networks_error_message);
                break;
            case MFResponseError.AUTHENTICATION_ERROR  :
                errorMsg = App.instance().getString(R.string.bl_unauthorised_request_description);
                break;
            default:
                errorMsg =  App.instance().getString(R.string.bl_api_unknown_error_description);
                break;
        }
        return errorMsg;
    }

    public String getErrorTitleFor(int errCode) {
        String errorTitle;
        switch (errCode){
            case MFResponseError.MF_REQUEST_NO_NETWORK  :
                errorTitle = App.instance().getString(R.string.default_no_networks_error_title);
                break;
            case MFResponseError.AUTHENTICATION_ERROR  :
                errorTitle = App.instance().getString(R.string.bl_unauthorised_request_title);
                break;
            default:
                errorTitle =  App.instance().getString(R.string.bl_api_unknown_error_title);
                break;
        }
        return errorTitle;
    }
}
