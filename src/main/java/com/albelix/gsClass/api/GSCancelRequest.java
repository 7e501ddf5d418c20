/*
 * Cancels a booking through the GS API cancel endpoint. The caller sets bookingRef before sending,
 * willSendRequest adds it as a parameter, and handleSuccessResponse checks the reply. A reply
 * counts as success only when the base handler left no error code and the body's responseDocType
 * is CANCEL_SUCCESS. Anything else becomes an unknown-error code and goes through
 * handleErrorResponse, which passes the error through withOwnText before giving it to the
 * listener. On success the listener receives this request object itself as the result.
 */
package com.albelix.gsClass.api;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.myfitapplib.App;
import com.albelix.tdcleisure.R;

import org.json.JSONException;
import org.json.JSONObject;

public class GSCancelRequest extends GSBaseRequest {

    public GSCancelRequest(BaseApiClient.Listener listener) {
        super(null, listener);
        this.url = Config.getInstance().getGSApi() + "/api/cancel";
        isRequiredCredentials = AUTHENTICATION_REQUIRED;
    }

    public GSCancelRequest(String providerId, BaseApiClient.Listener listener) {
        super(providerId, listener);
    }

    public int bookingRef;

    @Override
    public void willSendRequest() {
        super.willSendRequest();
        // bookingRef is read at send time, so it must be assigned before the request goes out; an
        // unassigned field is sent as 0.
        addParam("bookingRef", bookingRef);
    }

    public boolean paymentRequired = false;

    /**
     * equals(String) compares case-sensitively, while fromString ignores case and falls back to
     * None for null or unmatched text, e.g. "booked" gives Booked and "Cancelled" gives None.
     */
    public enum GSBookingSuccessStatus {
        Booked("Booked"),
        BookedOnWaitingList("BookedOnWaitingList"),
        None("None");
        private final String name;

        private GSBookingSuccessStatus(String s) {
            name = s;
        }

        public boolean equals(String otherName) {
            return (otherName == null) ? false : name.equals(otherName);
        }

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

        public String toString() {
            return this.name;
        }
    }

    public GSBookingSuccessStatus bookingSuccessStatus = GSBookingSuccessStatus.None;

    @Override
    public void handleSuccessResponse(JSONObject data) {
        super.handleSuccessResponse(data);
        boolean invalidResultError = false;
        // Any code other than MF_ERROR_CODE_NULL means the base handler already recorded a
        // failure, so the body is not inspected.
        if (getError().getCode() != MFResponseError.MF_ERROR_CODE_NULL) {
            handleErrorResponse(getError());
            return;
        }
        try {
            // A missing key throws JSONException and null data throws NullPointerException; both
            // end as the unknown error, the same as a different doc type.
            String responseDocType = data.getString("responseDocType");
            if (!responseDocType.equals("CANCEL_SUCCESS"))
                invalidResultError = true;

        } catch (JSONException e) {
            invalidResultError = true;
        } catch (NullPointerException e) {
            invalidResultError = true;
        }

        if (invalidResultError) {
            getError().setCode(MFResponseError.MF_RESPONSE_UNKNOWN_ERROR);
            handleErrorResponse(getError());
        } else {
            if (listener != null) {
                listener.onSuccessResponse(this, this);
            }
        }
    }

    @Override
    public String getErrorMessageFor(int code) {
        // Every code maps to the same cancel-specific message, since the explicit case and the
        // default return one resource.
        switch (code) {
            case MFResponseError.MF_RESPONSE_UNKNOWN_ERROR:
                return App.instance().getString(R.string.GS_CANCEL_MSG_UNKNOWN_ERROR);
            default:
                return App.instance().getString(R.string.GS_CANCEL_MSG_UNKNOWN_ERROR);
        }
    }

    @Override
    public String getErrorTitleFor(int code) {
        switch (code) {
            case MFResponseError.MF_RESPONSE_UNKNOWN_ERROR:
                return App.instance().getString(R.string.GS_CANCEL_MSGTITLE_UNKNOWN_ERROR);
            default:
                return App.instance().getString(R.string.GS_CANCEL_MSGTITLE_UNKNOWN_ERROR);
        }
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {

        if (listener != null) {
            listener.onErrorResponse(this, withOwnText(error));
        }
    }

}
