/*
 * Fetches the GS API booking list and extracts the session for one booking. The caller sets
 * bookingRef, which is handed to ActivityUpdateSlotSerializer to turn the reply into a single
 * GSScheduleItem. A non-null item goes to the listener. A null one is reported with whatever error
 * the base handler recorded.
 */
package com.albelix.gsClass.api;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.gsActivity.serializer.ActivityUpdateSlotSerializer;
import com.albelix.gsClass.modal.GSScheduleItem;
import com.albelix.myfitapplib.App;
import com.albelix.tdcleisure.R;

import org.json.JSONObject;

public class MyBookingsRequest extends GSBaseRequest {
    public MyBookingsRequest(BaseApiClient.Listener listener) {
        super(null, listener);
        this.url = Config.getInstance().getGSApi() + "/api/booking/list";
        isRequiredCredentials = AUTHENTICATION_REQUIRED;
    }

    public MyBookingsRequest(String providerId, BaseApiClient.Listener listener) {
        super(providerId, listener);
    }

    /**
     * Not sent as a request parameter; it is used only when parsing the reply, so it must be set
     * before the reply is handled.
     */
    public int bookingRef;

    @Override
    public void willSendRequest() {
        super.willSendRequest();
    }

    @Override
    public void handleSuccessResponse(JSONObject data) {
        super.handleSuccessResponse(data);
        // The serializer is built per reply from the current bookingRef.
        GSScheduleItem sessionObject = new ActivityUpdateSlotSerializer(bookingRef).jsonDeserialize(data);

        if (sessionObject!=null) {
            listener.onSuccessResponse(this,sessionObject);

        } else {
            // No code or text is set here, so the listener gets the error as it stood after the
            // base handler.
            handleErrorResponse(getError());
        }
    }

    @Override
    public String getErrorMessageFor(int code) {
        return App.instance().getString(R.string.default_unknown_error_title);
    }

    @Override
    public String getErrorTitleFor(int code) {
        return App.instance().getString(R.string.default_unknown_error_message);
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        if (listener != null) {
            listener.onErrorResponse(this, error);
        }
    }

}
