/*
 * Fetches the signed-in member's bookings from "/mybookings" and requires credentials. The list is
 * cleared, then refilled from the response's Sessions array as BLScheduleItem objects. An empty
 * result reports a no-data error with bookings-specific text, a parse failure after at least one
 * item reports an unknown error, and anything else goes to the listener with this request as
 * payload. The superclass error code is not checked before parsing.
 */
package com.albelix.blClass.api;

import com.albelix.api.MFResponseError;
import com.albelix.blClass.model.BLScheduleItem;
import com.albelix.config.Config;
import com.albelix.myfitapplib.App;
import com.albelix.tdcleisure.R;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Api call to get member's bookings
 */
public class BLMyBookingsRequest extends BLBaseRequest {

    public ArrayList<BLScheduleItem> list = new ArrayList<>();

    public boolean paymentRequired = false;
    public BLBookingRequest.BLBookingSuccessStatus bookingSuccessStatus = BLBookingRequest.BLBookingSuccessStatus.None;

    /**
     * Constructor
     * @param listener Listener instance to receive callback from the request instance
     */
    public BLMyBookingsRequest( Listener listener) {
        super(null,listener);
        this.url = Config.getInstance().getGSApi() + "/mybookings";
        this.isRequiredCredentials = BLBaseRequest.AUTHENTICATION_REQUIRED;
    }
    public BLMyBookingsRequest(String baseUrl, Listener listener) {
        super(null,listener);
        setBaseUrl(baseUrl);
        this.url = baseUrl + "/mybookings";
        this.isRequiredCredentials = BLBaseRequest.AUTHENTICATION_REQUIRED;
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
        // Sets error fields when "Success" is false; the list checks below then overwrite the
        // code.
        super.handleSuccessResponse(data);

        boolean
            error = false;
        // Clearing makes a repeated send replace the previous bookings instead of adding to them.
        list.clear();
        try{
            JSONArray sessions = data.getJSONArray("Sessions");
            int itemCount = sessions.length();

            for( int i =0;i<itemCount;i++) {
                JSONObject sessionJson = sessions.getJSONObject(i);
                try {
                    // A session whose constructor throws IOException is logged and left out, and
                    // parsing continues.
                    BLScheduleItem item = new BLScheduleItem(sessionJson);
                    list.add(item);
                }catch (IOException ie) {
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
        // Tested before error. A reply with "Success" false and no Sessions, which the superclass
        // marked AUTHENTICATION_ERROR for INVALID_LOGIN, is reported as MF_RESPONSE_NO_DATA_FOUND
        // with the bookings 404 texts.
        if(list.size() == 0){
            getError().setCode(MFResponseError.MF_RESPONSE_NO_DATA_FOUND);
            getError().setTitle(App.instance().getString(R.string.bl_my_bookings_404_error_title));
            getError().setDescription(App.instance().getString(R.string.bl_my_bookings_404_error_description));
            handleErrorResponse(getError());
        } else if( error ) {
            // Reached only when some items were parsed before an exception.
            getError().setCode(MFResponseError.MF_RESPONSE_UNKNOWN_ERROR);
            handleErrorResponse(getError());

        }else {
            if (listener != null) {
                listener.onSuccessResponse(this, this);

            }
        }
    }

    @Override
    public void handleErrorResponse(MFResponseError e) {
        if( listener != null ) {
            // Keeps the 404 texts and any server text, fills only gaps, and does nothing without a
            // listener.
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
     * Authentication, no-network and all other codes each map to their own title, like the class
     * schedule request.
     */
    public String getErrorTitleFor(int errCode) {
        String errorTitle;
        switch (errCode){
            case MFResponseError.AUTHENTICATION_ERROR  :
                errorTitle = App.instance().getString(R.string.bl_unauthorised_request_title);
                break;
            case MFResponseError.MF_REQUEST_NO_NETWORK  :
                errorTitle = App.instance().getString(R.string.default_no_networks_error_title);
                break;
            default:
                errorTitle =  App.instance().getString(R.string.bl_api_unknown_error_title);
                break;
        }
        return errorTitle;
    }

    public String getErrorMessageFor(int errCode) {
        String errorMsg;
        switch (errCode){
            case MFResponseError.AUTHENTICATION_ERROR  :
                errorMsg = App.instance().getString(R.string.bl_unauthorised_request_description);
                break;
            case MFResponseError.MF_REQUEST_NO_NETWORK  :
                errorMsg = App.instance().getString(R.string.default_no_networks_error_message);
                break;
            default:
                errorMsg =  App.instance().getString(R.string.bl_api_unknown_error_description);
                break;
        }
        return errorMsg;
    }
}
