/*
 * Cancels a session at the "/cancel" endpoint and requires credentials. It follows the same path
 * as the booking request: the superclass check first, then its own parsing, then either the
 * listener's success callback with this request as payload or handleErrorResponse. It reads only
 * Success, statusMsg and statusTitle. Error text is filled from the same string resources the
 * booking request uses.
 */
package com.albelix.blClass.api;

import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.myfitapplib.App;
import com.albelix.tdcleisure.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Api call to cancel a session
 */
public class BLCancelRequest extends BLBaseRequest {

    public String successMsg;
    public String successTitle;
    public String bookingId;

    public boolean paymentRequired = false;
    /**
     * Uses BLBookingRequest's enum, not the nested one declared below; this class never assigns
     * it, so it stays None.
     */
    public BLBookingRequest.BLBookingSuccessStatus bookingSuccessStatus = BLBookingRequest.BLBookingSuccessStatus.None;

    /**
     * Behaves like BLBookingRequest.BLBookingSuccessStatus but is a separate type, so values of
     * the two enums cannot be assigned to each other.
     */
    public enum BLBookingSuccessStatus {
        Booked("Booked"),
        BookedOnWaitingList("BookedOnWaitingList"),
        None("None");

        private final String name;

        BLBookingSuccessStatus(String name) {
            this.name = name;
        }

        /**
         * Case-sensitive, and a null argument gives false.
         */
        public boolean equals(String bookingStatus) {
            return (bookingStatus == null) ? false : name.equals(bookingStatus);
        }

        /**
         * Case-insensitive; null or unknown text returns this enum's None.
         */
        public static BLCancelRequest.BLBookingSuccessStatus fromString(String text) {
            if (text != null) {
                for(BLCancelRequest.BLBookingSuccessStatus b : BLCancelRequest.BLBookingSuccessStatus.values()) {
                    if (text.equalsIgnoreCase(b.name)) {
                        return b;
                    }
                }
            }

            return None;
        }

        public String toString() {
            return this.name;
        }
    }


    /**
     * Constructor
     * @param listener Listener instance to receive callback from the request instance
     */
    public BLCancelRequest(Listener listener) {
        super(null,listener);
        // The API root comes from the Config singleton, and the superclass receives null.
        this.url = Config.getInstance().getGSApi() + "/cancel";
        this.isRequiredCredentials = BLBaseRequest.AUTHENTICATION_REQUIRED;
    }
    public BLCancelRequest(String baseUrl, Listener listener) {
        super(null,listener);
        setBaseUrl(baseUrl);
        this.url = baseUrl + "/cancel";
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
        super.handleSuccessResponse(data);

        // A code set by the superclass means "Success" was false, and that error is reported
        // unchanged.
        if(getError().getCode()!=MFResponseError.MF_ERROR_CODE_NULL) {
            handleErrorResponse(getError());
            return;
        }
        // Starts true and becomes false only when all three reads succeed and Success is true. For
        // {"Success":true,"statusMsg":"x"} the missing statusTitle throws, error stays true, and
        // an unknown error is reported.
        boolean error=true;
        try{
            boolean success = data.getBoolean("Success");
            // Both messages are read before success is used, so a failed reply still fills them if
            // the keys are present.
            successMsg = data.getString("statusMsg");
            successTitle = data.getString("statusTitle");
            error = !success;
        }catch (JSONException e){

        }catch (NullPointerException ee){

        }
        if( error ) {
            // Replaces any earlier code with MF_RESPONSE_UNKNOWN_ERROR.
            getError().setCode(MFResponseError.MF_RESPONSE_UNKNOWN_ERROR);
            handleErrorResponse(getError());

        }else {
            if (listener != null) {
                // Callers read successMsg and successTitle from the request passed as the payload.
                listener.onSuccessResponse(this, this);

            }
        }
    }


    @Override
    public void handleErrorResponse(MFResponseError e) {
        if (listener != null) {
            // Keeps server-supplied text and only fills what is missing; nothing happens without a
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
     * Uses the booking title resources for cancellations as well, chosen by the same three-way
     * split on the error code.
     */
    public String getErrorTitleFor(int errorCode) {
        switch (errorCode) {
            case MFResponseError.MF_REQUEST_NO_NETWORK:
                return App.instance().getString(R.string.gs_activity_network_error_title_book);
            case MFResponseError.AUTHENTICATION_ERROR:
                return App.instance().getString(R.string.gs_activity_invalid_login_error_title_book);
            default:
                return App.instance().getString(R.string.gs_activity_unknown_error_title_book);

        }
    }

    public String getErrorMessageFor(int errorCode) {
        switch (errorCode) {
            case MFResponseError.MF_REQUEST_NO_NETWORK:
                return App.instance().getString(R.string.gs_activity_network_error_description_book);
            case MFResponseError.AUTHENTICATION_ERROR:
                return App.instance().getString(R.string.gs_activity_invalid_login_error_description_book);
            default:
                return App.instance().getString(R.string.gs_activity_unknown_error_description_book);
        }
    }

    public String getSuccessMsg() {
        return successMsg;
    }

    public String getSuccessTitle() {
        return successTitle;
    }
}
