/*
 * Books a GS session through the Book endpoint with credentials required. The base class parses
 * the response first, and any error it recorded is reported at once. Otherwise a BOOKING_SUCCESS
 * body fills bookingRef, the success status and paymentRequired, and the listener gets this
 * request as the result. Error text comes from booking-specific strings unless the server supplied
 * its own.
 */
package com.albelix.gsClass.api;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.myfitapplib.App;
import com.albelix.tdcleisure.R;

import org.json.JSONException;
import org.json.JSONObject;

public class GSBookingRequest extends GSBaseRequest {

    public int bookingRef;
    public boolean paymentRequired = false;
    /**
     * Stays None until a success response is parsed. An absent or unrecognised status also maps to
     * None.
     */
    public GSBookingSuccessStatus bookingSuccessStatus = GSBookingSuccessStatus.None;
    /**
     * Keeps the raw response even when the reply turns out to be an error.
     */
    public JSONObject successResponseObject;

    public GSBookingRequest(BaseApiClient.Listener listener) {
        super(null, listener);
        this.url = Config.getInstance().getGSApi() + "/api/Book";
        isRequiredCredentials = AUTHENTICATION_REQUIRED;
        rootKey = null;
    }

    public GSBookingRequest(String url, BaseApiClient.Listener listener) {
        super(url, listener);
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        super.handleSuccessResponse(response);
        successResponseObject = response;
        // A code other than MF_ERROR_CODE_NULL means the base class found an ERROR_RESPONSE
        // document.
        if (getError().getCode() != MFResponseError.MF_ERROR_CODE_NULL) {
            handleErrorResponse(getError());
            return;
        }

        // Starts as an error, and only a complete BOOKING_SUCCESS parse clears it. A missing
        // bookingRef or paymentRequired throws and becomes an unknown error.
        boolean error = true;
        try {
            String responseDocType = response.getString("responseDocType");

            if (responseDocType.equals("BOOKING_SUCCESS")) {
                error = false;
                bookingRef = response.getInt("bookingRef");
                // optString returns "" when the key is absent, and fromString maps that to None.
                String statusStr = response.optString("status");

                bookingSuccessStatus = GSBookingSuccessStatus.fromString(statusStr);

                paymentRequired = response.getBoolean("paymentRequired");
            } else {
                error = true;
            }

        } catch (JSONException | NullPointerException e) {
            error = true;
        }

        if (error) {
            getError().setCode(MFResponseError.MF_RESPONSE_UNKNOWN_ERROR);
            handleErrorResponse(getError());
        } else {
            if (listener != null) {
                listener.onSuccessResponse(this, this);
            }
        }
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        if (listener != null) {
            // Blank titles or descriptions are filled from the booking strings below.
            listener.onErrorResponse(this, withOwnText(error));
        }
    }

    @Override
    public String getErrorTitleFor(int code) {
        String ret = "";
        // Any code not listed, including MF_RESPONSE_UNKNOWN_ERROR, falls through to the default.
        switch (code) {
            case MFResponseError.MF_REQUEST_NO_NETWORK:
                ret = App.instance().getString(R.string.gs_activity_network_error_title_book);
                break;
            case MFResponseError.AUTHENTICATION_ERROR:
                ret = App.instance().getString(R.string.gs_activity_invalid_login_error_title_book);
                break;
            case MFResponseError.MF_RESPONSE_UNKNOWN_ERROR:
            default:
                ret = App.instance().getString(R.string.gs_activity_unknown_error_title_book);
        }
        return ret;
    }

    @Override
    public String getErrorMessageFor(int code) {
        String ret = "";
        switch (code) {
            case MFResponseError.MF_REQUEST_NO_NETWORK:
                ret = App.instance().getString(R.string.gs_activity_network_error_description_book);
                break;
            case MFResponseError.AUTHENTICATION_ERROR:
                ret = App.instance().getString(R.string.gs_activity_invalid_login_error_description_book);
                break;
            case MFResponseError.MF_RESPONSE_UNKNOWN_ERROR:
            default:
                ret = App.instance().getString(R.string.gs_activity_unknown_error_description_book);
        }
        return ret;
    }

    public enum GSBookingSuccessStatus {
        Booked("Booked"),
        BookedOnWaitingList("BookedOnWaitingList"),
        None("None");

        private final String name;

        private GSBookingSuccessStatus(String s) {
            name = s;
        }

        /**
         * This takes a String rather than an Object, so it overloads Enum.equals instead of
         * overriding it. It is case-sensitive, unlike fromString.
         */
        public boolean equals(String otherName) {
            // (otherName == null) check is not needed because name.equals(null) returns false
            return name.equals(otherName);
        }

        @Override
        public String toString() {
            return this.name;
        }

        /**
         * Matches case-insensitively against each constant's name. For example, "booked" gives
         * Booked, while null or "Pending" gives None.
         */
        public static GSBookingSuccessStatus fromString(String text) {
            if (text != null) {
                for (GSBookingSuccessStatus b : GSBookingSuccessStatus.values()) {
                    if (text.equalsIgnoreCase(b.name)) {
                        return b;
                    }
                }
            }
            return None;
        }
    }
}
