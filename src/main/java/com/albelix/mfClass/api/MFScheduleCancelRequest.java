/*
 * Cancels a reservation with DELETE "user/<userId>/reservations/<reservationId>". The constructor
 * sets only the reservation id, so userId has to be assigned before sending. A successful reply
 * must contain an "eventDetails" object, which becomes item; "title", "message" and "requestId"
 * are optional, each read in its own try. A missing or unparsable eventDetails is turned into an
 * unknown-error response. handleErrorResponse fills missing text and notifies the listener without
 * calling the base implementation.
 */
package com.albelix.mfClass.api;

import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.config.Config;
import com.albelix.mfClass.model.MFScheduleItem;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;
import com.albelix.tdcleisure.R;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MFScheduleCancelRequest extends MFBookingBaseRequest {
    public ArrayList<MFScheduleItem> list = new ArrayList<>();
    public String xApiKey;
    public String reservationId;
    /**
     * Not set by either constructor. For userId "7" and reservationId "99" the path is
     * "user/7/reservations/99"; a null id appears as "null" in the path.
     */
    public String userId;
    public MFScheduleItem item;
    public String requestId;
    public String title;
    public String message;

    public MFScheduleCancelRequest(SLApiClient.ResultListener listener, String id) {
        super(listener);
        reservationId = id;
        String host = Preferences.getActiveHost(App.instance());
        String url = Config.getInstance().getSlApiUrl();
    }

    public MFScheduleCancelRequest(SLApiClient.ResultListener listener) {
        super(listener);
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
        // DELETE is set, and this class adds no params to the request.
        httpMethodName = "DELETE";
    }


    @Override
    public String getPath() {
        // Both ids are concatenated without encoding, so they are used exactly as given.
        return "user/"+userId+"/reservations/"+reservationId;
    }

    @Override
    public void handleSuccessResponse(JSONObject jsonObject) {
        super.handleSuccessResponse(jsonObject);
        boolean hasError = false;
        try {

                try {
                    // A missing "eventDetails" throws JSONException, and an item constructor
                    // IOException is caught below; either one marks the reply as an error.
                    JSONObject event = jsonObject.getJSONObject("eventDetails");
                    item = new MFScheduleItem(event);

                    try {
                        title = jsonObject.getString("title");
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    try {
                        message = jsonObject.getString("message");
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    // A missing requestId is logged and the field keeps its previous value; the
                    // reply still counts as a success.
                    try {
                        requestId = jsonObject.getString("requestId");
                    } catch (Exception e){
                        e.printStackTrace();
                    }

                } catch (IOException e) {
                    hasError = true;
                    e.printStackTrace();
                }

        } catch (JSONException e) {
            hasError = true;
            e.printStackTrace();
        } catch (NullPointerException e) {
            hasError = true;
            e.printStackTrace();
        }

        // The request's error object carries the unknown code through handleErrorResponse, so the
        // listener gets unknown-error text.
        if (hasError) {
            getError().setCode(MFResponseError.MF_RESPONSE_UNKNOWN_ERROR);
            handleErrorResponse(getError());
        } else {
            if (listener != null) listener.onSuccessResponse(this, this);
        }
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        // The base implementation is not called here. Without a listener the error is neither
        // changed nor reported.
        if (listener != null) {
            if (!error.hasErrorTitle()) {
                error.setTitle(getErrorTitleFor(error.getCode()));
            }
            if (!error.hasErrorDescription()) {
                error.setDescription(getErrorMessageFor(error.getCode()));
            }
            listener.onErrorResponse(this, error);
        }
    }

    @Override
    public String getErrorTitleFor(int code) {
        // Unlisted codes fall to the default unknown-error title, which MF_RESPONSE_UNKNOWN_ERROR
        // also returns.
        switch (code) {
            default:
                return App.instance().getString(R.string.bl_api_unknown_error_title);
            case MFResponseError.AUTHENTICATION_ERROR:
                return App.instance().getString(R.string.bl_unauthorised_request_title);
            case MFResponseError.MF_REQUEST_NO_NETWORK:
                return App.instance().getString(R.string.default_no_networks_error_title);
            case MFResponseError.MF_RESPONSE_UNKNOWN_ERROR:
                return App.instance().getString(R.string.bl_api_unknown_error_title);
        }
    }

    @Override
    public String getErrorMessageFor(int code) {
        // Mirrors the title mapping with description resources.
        switch (code) {
            default:
                return App.instance().getString(R.string.bl_api_unknown_error_description);
            case MFResponseError.AUTHENTICATION_ERROR:
                return App.instance().getString(R.string.bl_unauthorised_request_description);
            case MFResponseError.MF_REQUEST_NO_NETWORK:
                return App.instance().getString(R.string.default_no_networks_error_message);
            case MFResponseError.MF_RESPONSE_UNKNOWN_ERROR:
                return App.instance().getString(R.string.bl_api_unknown_error_description);
        }
    }


}
