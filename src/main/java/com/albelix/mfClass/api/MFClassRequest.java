/*
 * Loads a list of schedule events from the "events" path. By default it uses POST. When
 * isFromEventType is set, it uses GET and copies every query parameter of eventTypeUrl onto the
 * request, so both setters must be called before sending. On success it parses "meta" into
 * itemData, then turns each "result" entry into an MFScheduleItem appended to list, stamped with
 * the details-available flag from meta. A missing or malformed result array becomes an
 * unknown-error response. The listener therefore receives either the filled list or an error with
 * localized text.
 */
package com.albelix.mfClass.api;

import android.net.Uri;
import android.util.Log;

import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.home.HomeLayout;
import com.albelix.mfClass.model.MFMetaItems;
import com.albelix.mfClass.model.MFScheduleItem;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.model.gs.GSGlobalInfo;
import com.albelix.tdcleisure.R;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MFClassRequest extends MFBookingRequest {

    /**
     * Items are only appended, never cleared here, so a second response on the same instance adds
     * its items after the first.
     */
    public ArrayList<MFScheduleItem> list = new ArrayList<>();

    public String programId;
    /**
     * Kept as the raw query string value; it is not parsed as a number.
     */
    public String untilMidnight;
    public Boolean isFromEventType = false;
    public String eventTypeUrl;
    /**
     * Only one value per parameter name reaches this array, because getQueryParameter returns the
     * first occurrence. For example, "includeTypes=a&includeTypes=b" adds only "a".
     */
    public JSONArray includeTypes = new JSONArray();
    public String xApiKey;


    public MFMetaItems itemData;
    public GSGlobalInfo config = new GSGlobalInfo();
    public JSONObject filter;
    public HomeLayout homeLayout;


    public MFClassRequest(SLApiClient.ResultListener listener) {
        super(listener);
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
        // The POST branch adds no query params of its own.
        if (!isFromEventType){
            httpMethodName = "POST";
        } else {
            try {
                // throws if the event type URL is malformed
                URL url = new URL(eventTypeUrl);
                // Uri.parse does not reject malformed input; the URL constructor above is what
                // sends bad strings to the catch.
                Uri uri = Uri.parse(eventTypeUrl);
                JSONObject params = new JSONObject();

                // Each distinct name is visited once, and every name with a value is forwarded.
                // For "?program=12&untilMidnightInDays=3", both become query params, programId is
                // "12" and untilMidnight is "3".
                for (String param : uri.getQueryParameterNames()) {
                    if (param!=null){
                        String val = uri.getQueryParameter(param);
                        if (val!=null){
                            addQueryParam(param,val);
                            if (param.equals("program")){
                                programId = val;
                            }
                            if (param.equals("includeTypes")){
                                includeTypes.put(val);
                            }
                            if (param.equals("untilMidnightInDays")){
                                untilMidnight = val;
                            }
                        }
                    }
                }
            } catch (Exception e){
                // invalid URL: send the request without its query parameters
            }
            // GET is set even when the URL was invalid and no params were copied.
            httpMethodName = "GET";
        }
        Log.d("test event","test");
    }

    @Override
    public void handleSuccessResponse(JSONObject jsonObject) {

        super.handleSuccessResponse(jsonObject);
        boolean hasError = false;
        JSONArray jsonArray = null;
        try {
            // When "meta" is absent, getJSONObject throws; the exception is caught and itemData
            // keeps its previous value.
            JSONObject meta = jsonObject.getJSONObject("meta");
            if (meta != null) {
                itemData = new MFMetaItems(meta);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // A missing "result" throws JSONException and is reported as an error. An entry whose
            // item constructor throws IOException is skipped and the others are kept. A non-object
            // entry aborts the loop, and items already added stay in list even though an error is
            // then reported.
            jsonArray = jsonObject.getJSONArray("result");
            int size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                JSONObject eventJson = jsonArray.getJSONObject(i);
                try {
                    MFScheduleItem item = new MFScheduleItem(eventJson);
                    // The flag is copied only when meta was parsed; otherwise the item keeps its
                    // own default.
                    if (this.itemData != null) item.isDetailsAvailable = this.itemData.eventDetailsAvailable;
                    list.add(item);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
                hasError = true;
                e.printStackTrace();
            } catch (NullPointerException e) {
                hasError = true;
                e.printStackTrace();
            }

        // The request's own error object is reused with the unknown code and routed through
        // handleErrorResponse, so its text is filled before the listener sees it.
        if (hasError) {
                getError().setCode(MFResponseError.MF_RESPONSE_UNKNOWN_ERROR);
                handleErrorResponse(getError());
            } else {
                if (listener != null) listener.onSuccessResponse(this, this);
            }

    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        // Missing title and description are filled from this class's mappings before the listener
        // is told. With no listener nothing else happens.
        super.handleErrorResponse(error);
        if (this.listener != null) {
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
    public String getPath() {
        // The path is always "events"; an event-type URL contributes only its query parameters.
        return "events";
    }

    @Override
    public String getErrorTitleFor(int code) {

        // Unlisted codes fall to the default unknown-error title, which the
        // MF_RESPONSE_UNKNOWN_ERROR case also returns.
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
        // Mirrors the title mapping, giving the description resource for each code.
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

    /**
     * Read by willSendRequest, so it must be set before the request is sent.
     */
    public void setEventTypeUrl(String eventTypeUrl) {
        this.eventTypeUrl = eventTypeUrl;
    }

    public void setFromEventType(Boolean fromEventType) {
        isFromEventType = fromEventType;
    }

}
