/*
 * Fetches the signed-in member's reservations with a GET to user/<memberId>/reservations,
 * optionally limited by a date range. Each entry of the reply's eventDetails array becomes an
 * MFScheduleItem collected in list. fire sends nothing when there is no current user and reports
 * an authentication error instead. After parsing, an empty list is reported first, then a parse
 * failure, both through handleErrorResponse, which fills any missing title and description from
 * the code; otherwise the listener receives the list. Metadata under meta is parsed into itemData
 * on a best-effort basis.
 */
package com.albelix.mfClass.api;

import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.config.Config;
import com.albelix.mfClass.model.MFMetaItems;
import com.albelix.mfClass.model.MFScheduleItem;
import com.albelix.modal.AppUser;
import com.albelix.myfitapplib.App;
import com.albelix.tdcleisure.R;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MYBookingsApi extends MFBookingRequest {

    public ArrayList<MFScheduleItem> list = new ArrayList<>();
    /**
     * Both dates must be set for the range to be added to the path; setting only one has no
     * effect.
     */
    public String fromDate = null;
    public String toDate = null;
    public MFMetaItems itemData;


    public MYBookingsApi(SLApiClient.ResultListener listener) { super(listener); }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
        this.httpMethodName = "GET";

    }

    @Override
    public void fire() {
        // This check runs before super.fire, so no request is sent and the error goes straight to
        // the listener through handleErrorResponse.
        if (Config.getInstance().getCurrentUser() == null) {
            // no MF member: ask to sign in, send nothing
            getError().setCode(MFResponseError.AUTHENTICATION_ERROR);
            handleErrorResponse(getError());
            return;
        }
        super.fire();
    }

    @Override
    public String getPath() {

        AppUser user = Config.getInstance().getCurrentUser();
        if (user == null) return "";
        String memberId = user.getMemberId();

        if (this.fromDate != null && this.toDate != null){
            // Dates are appended as given, with no encoding; for example, member m1 with dates a
            // and b gives user/m1/reservations?dateFrom=a&dateTo=b.
            return "user/"+memberId+"/reservations?dateFrom="+fromDate+"&dateTo="+toDate;

        } else {
            return "user/"+memberId+"/reservations";
        }
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        super.handleSuccessResponse(response);

        boolean isError = false;

        try {

            JSONArray scheduleJson = response.getJSONArray("eventDetails");

            final int scheduleArrayCount = scheduleJson.length();
            for (int i = 0; i < scheduleArrayCount; i++) {

                JSONObject scheduleObj = scheduleJson.getJSONObject(i);

                // An IOException drops only this entry and the loop goes on; it does not set
                // isError.
                try {
                    MFScheduleItem item = new MFScheduleItem(scheduleObj);
                    // Items are appended to the instance's list, which nothing here clears.
                    list.add(item);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            }catch (JSONException e){
                isError = true;
                e.printStackTrace();
            }catch (NullPointerException e){
                isError = true;
                e.printStackTrace();
            }

        // Metadata is optional: any failure here is logged and leaves itemData unset without
        // marking the response as failed.
        try {
            JSONObject meta = response.getJSONObject("meta");

            if (meta != null) {
                this.itemData = new MFMetaItems(meta);
            }

        }catch (JSONException e){
            e.printStackTrace();
        }catch (IOException e) {
            e.printStackTrace();
        }


        // The empty list is tested first, so a reply missing eventDetails (JSONException, isError
        // true, zero items) is reported as no data found, not as an unknown error.
        if(this.list.size() == 0){
            // no bookings found
            getError().setCode(MFResponseError.MF_RESPONSE_NO_DATA_FOUND);
            handleErrorResponse(getError());
        }else if(isError){
            // parser failed
            getError().setCode(MFResponseError.MF_RESPONSE_UNKNOWN_ERROR);
            handleErrorResponse(getError());
        }else if (this.listener != null){
            this.listener.onSuccessResponse(this, this.list);

        }
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {

        if (listener == null) return;

        if (!error.hasErrorTitle()) {
            error.setTitle(getErrorTitleFor(error.getCode()));
        }

        if (!error.hasErrorDescription()) {
            error.setDescription(getErrorMessageFor(error.getCode()));
        }

        listener.onErrorResponse(this, error);

    }
    @Override
    public String getErrorMessageFor(int errorCode) {
        String msg;

        switch (errorCode) {
            // Only the 404 and authentication codes get booking-specific texts; other codes fall
            // back to the base request's mapping.
            case MFResponseError.API_404:
                msg = App.instance().getString(R.string.mf_my_bookings_api_404_error_message);
                break;
            case MFResponseError.AUTHENTICATION_ERROR:
                msg = App.instance().getString(R.string.bl_unauthorised_request_description);
                break;
            default:
                msg = super.getErrorMessageFor(errorCode);
                break;
        }
        return msg;
    }


    @Override
    public String getErrorTitleFor(int errorCode) {
        String title;

        switch (errorCode) {
            case MFResponseError.API_404:
                title = App.instance().getString(R.string.mf_my_bookings_api_404_error_title);
                break;
            case MFResponseError.AUTHENTICATION_ERROR:
                title = App.instance().getString(R.string.bl_unauthorised_request_title);
                break;
            default:
                title = super.getErrorTitleFor(errorCode);
                break;
        }
        return title;
    }





}
