/*
 * Sends a POST to events/recordAttendance with a reservation ID in the body, and parses the reply
 * into one MFScheduleItem. When the parse succeeds, the listener receives the request object
 * itself, so callers read the parsed item from its item field. Any parse failure becomes an
 * unknown-error code and goes through handleErrorResponse. That error path reads the server's JSON
 * error body for a message. For a 406 code or a 404 HTTP status it uses that message as the
 * description; other errors get a localized title and text chosen by code.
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

public class MFScheduleRecordAttendanceRequest extends MFBookingRequest {

    public ArrayList<MFScheduleItem> list = new ArrayList<>();
    public MFScheduleItem item;
    public String userId;
    public String reservationId;
    public String requestId;
    public String title;
    public String message;
    public String xApiKey;
    public MFScheduleRecordAttendanceRequest(SLApiClient.ResultListener listener) {
        super(listener);

    }

    public MFScheduleRecordAttendanceRequest(SLApiClient.ResultListener listener, String reservationID) {
        super(listener);
        this.reservationId = reservationID;
        // The ID is sent as a body parameter named reservationId; the one-argument constructor
        // adds nothing, so a request built with it carries no reservation.
        addBodyParam("reservationId", reservationID);

        App currentApp = App.instance();
        Preferences.getActiveHost(currentApp);
        Config.getInstance().getSlApiUrl();
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
        // Set after the superclass hook, so this request goes out as POST whatever the base
        // request chose.
        this.httpMethodName = "POST";
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        super.handleSuccessResponse(response);

        boolean isError = false;

        try {
            try {
                // The whole response object is parsed as a single schedule item, and an
                // IOException, JSONException or NullPointerException marks the parse as failed.
                item = new MFScheduleItem(response);
            } catch (IOException e) {
                isError = true;
                e.printStackTrace();
            }
        }catch (JSONException e){
            e.printStackTrace();
            isError = true;
        }catch (NullPointerException e){
            e.printStackTrace();
            isError = true;
        }

        if(isError){
            // parser failed
            getError().setCode(MFResponseError.MF_RESPONSE_UNKNOWN_ERROR);
            handleErrorResponse(getError());
        }else if (this.listener != null){

            // The request itself is passed as the result, so the listener reads item from it.
            this.listener.onSuccessResponse(this, this);

        }

    }

    @Override
    public void handleErrorResponse(MFResponseError error) {

        if (listener == null) return;
        String errTitle = "";
        String errMsg = "";

        // errorString holds the raw error body; if it is not JSON or has no message key, the
        // exception is logged and errMsg stays empty.
        if(errorString != null){
            try {
                JSONObject err = new JSONObject(errorString);
                errMsg = err.getString("message");
                if(err.getString("title") != null){
                    errTitle = err.getString("title");
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        // In these cases the server message replaces the description even when it is empty, and
        // the title is left as it was; for example, a 404 with body {"message":"x"} ends with
        // description x.
        if(error.getCode() == 406 || Integer.valueOf(404).equals(error.getHttpStatusCode())){

                error.setDescription(errMsg);

        }else {

            if (!error.hasErrorTitle()) {
                error.setTitle(getErrorTitleFor(error.getCode()));
            }

            if (!error.hasErrorDescription()) {
                error.setDescription(getErrorMessageFor(error.getCode()));
            }
        }


        listener.onErrorResponse(this, error);


    }
    @Override
    public String getErrorMessageFor(int errorCode) {
        String msg = "";

        // The unknown-error code and any unlisted code share the same generic description.
        switch (errorCode) {
            case MFResponseError.MF_REQUEST_NO_NETWORK:
                msg = App.instance().getString(R.string.default_no_networks_error_message);
                break;
            case MFResponseError.MF_RESPONSE_UNKNOWN_ERROR:
                msg = App.instance().getString(R.string.bl_api_unknown_error_description);
                break;
            case MFResponseError.AUTHENTICATION_ERROR:
                msg = App.instance().getString(R.string.bl_unauthorised_request_description);
                break;
            default:
                msg = App.instance().getString(R.string.bl_api_unknown_error_description);


        }

        return msg;
    }

    @Override
    public String getErrorTitleFor(int errorCode){

        String title = "";

        switch (errorCode) {
            case MFResponseError.MF_REQUEST_NO_NETWORK:
                title = App.instance().getString(R.string.default_no_networks_error_title);
                break;
            case MFResponseError.MF_RESPONSE_UNKNOWN_ERROR:
                title = App.instance().getString(R.string.bl_api_unknown_error_title);
                break;
            case MFResponseError.AUTHENTICATION_ERROR:
                title = App.instance().getString(R.string.bl_unauthorised_request_title);
                break;
            default:
                title = App.instance().getString(R.string.bl_api_unknown_error_title);


        }

        return title;
    }
    @Override
    public String getPath() {
        return "events/recordAttendance";
    }
}
