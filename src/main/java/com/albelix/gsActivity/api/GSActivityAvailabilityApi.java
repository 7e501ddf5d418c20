/*
 * Fetches availability for an activity and parses the response in one of two shapes. isSingleModel
 * chooses the shape and is set by the caller before the response arrives. Either a SingleDayPicker
 * is built from the JSON, or the JSON is deserialized into the AvailabilitySerializer the caller
 * put in modal. The listener receives this request object, from which the caller reads
 * singleDayModal or modal. tag is an int the caller can set and read back.
 */
package com.albelix.gsActivity.api;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.gsActivity.entity.SingleDayPicker;
import com.albelix.gsActivity.serializer.AvailabilitySerializer;
import com.albelix.gsClass.api.GSBaseRequest;
import com.albelix.myfitapplib.App;
import com.albelix.tdcleisure.R;

import org.json.JSONObject;

public class GSActivityAvailabilityApi extends GSBaseRequest {
    private String activityId;
    public AvailabilitySerializer modal;
    private int clubId;
    public SingleDayPicker singleDayModal;
    public boolean isSingleModel = false;
    private int tag;

    public GSActivityAvailabilityApi(BaseApiClient.Listener listener) {
        super(null, listener);
        // clubId is taken from config here; the URL constructor leaves it at 0.
        clubId = Config.getInstance().getDefaultClubId();
        url = Config.getInstance().getGSApi()+"/api/activity/availability";
        isRequiredCredentials = AUTHENTICATION_REQUIRED_IF_AVAILABLE;
    }

    public GSActivityAvailabilityApi(String url, BaseApiClient.Listener listener) {
        super(url, listener);
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();

    }

    @Override
    public void handleSuccessResponse(JSONObject dataJson) {
        super.handleSuccessResponse(dataJson);
        try {
            // modal is never created in this class, so the caller must assign it before a
            // multi-day response is handled. Exceptions from either kind of parsing are swallowed.
            if(isSingleModel){
                singleDayModal = new SingleDayPicker(dataJson);
            }else {
                modal.jsonDeserialize(dataJson);
            }
        } catch (Exception e) {

        }
        // In single-day mode the listener is always called with success, whether or not
        // singleDayModal was built. In multi-day mode the result depends only on modal being
        // non-null, not on whether deserialization succeeded. A null modal reports
        // MF_RESPONSE_UNKNOWN_ERROR.
        if (modal == null && !isSingleModel) {
            getError().setCode(MFResponseError.MF_RESPONSE_UNKNOWN_ERROR);
            handleErrorResponse(getError());
        }else{
            listener.onSuccessResponse(this, this);
        }
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        if (listener != null) {
            listener.onErrorResponse(this, withOwnText(error));
        }

    }


    public void setActivityId(String activityId) {
        this.activityId = activityId;

    }

    @Override
    public String getErrorTitleFor(int errorCode) {

        // MF_RESPONSE_UNKNOWN_ERROR shares the default branch, so every code maps to one of three
        // availability-specific titles.
        switch (errorCode) {
            case MFResponseError.MF_REQUEST_NO_NETWORK:
                return App.instance().getString(R.string.gs_activity_network_error_title_availability);

            case MFResponseError.AUTHENTICATION_ERROR:
                return App.instance().getString(R.string.gs_activity_invalid_login_error_title_availability);

            case MFResponseError.MF_RESPONSE_UNKNOWN_ERROR:
            default:
                return App.instance().getString(R.string.gs_activity_unknown_error_title_availability);
        }
    }

    @Override
    public String getErrorMessageFor(int errorCode) {
        // Uses the same three-way split as the titles, so a title and its description always come
        // from the same case.
        switch (errorCode) {
            case MFResponseError.MF_REQUEST_NO_NETWORK:
                return App.instance().getString(R.string.gs_activity_network_error_description_availability);

            case MFResponseError.AUTHENTICATION_ERROR:
                return App.instance().getString(R.string.gs_activity_invalid_login_error_description_availability);

            case MFResponseError.MF_RESPONSE_UNKNOWN_ERROR:
            default:
                return App.instance().getString(R.string.gs_activity_unknown_error_description_availability);
        }
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public int getTag() {
        return tag;
    }
}
