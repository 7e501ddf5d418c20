/*
 * Books an activity through the GS API's activity book endpoint. The response JSON is deserialized
 * into a GSActivityBook. The listener gets that booking only when it carries a booking reference;
 * otherwise the shared error object is reported through the listener instead. The error title and
 * message are the app's generic unknown-error strings, whatever the code.
 */
package com.albelix.gsActivity.api;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.gsActivity.entity.ActivitySection;
import com.albelix.gsActivity.entity.GSActivityBook;
import com.albelix.gsActivity.serializer.ActivityBookSerializer;
import com.albelix.gsClass.api.GSBaseRequest;
import com.albelix.myfitapplib.App;
import com.albelix.tdcleisure.R;

import java.util.Comparator;

import org.json.JSONObject;

public class ActivityBookApi extends GSBaseRequest {

    /**
     * Orders sections by name using String.compareTo, so the ordering is case-sensitive.
     */
    public static Comparator<ActivitySection> rowsSort = new Comparator<ActivitySection>() {
        public int compare(ActivitySection lhs, ActivitySection rhs) {
            return lhs.getName().compareTo(rhs.getName());
        }
    };

    public ActivityBookApi(BaseApiClient.Listener listener)
    {
        super(null, listener);
        // This constructor builds the URL from the configured GS base and requires credentials;
        // the URL constructor keeps whatever the superclass sets for both.
        url = Config.getInstance().getGSApi() + "/api/activity/book";
        isRequiredCredentials = AUTHENTICATION_REQUIRED;
    }

    public ActivityBookApi(String url, BaseApiClient.Listener listener)
    {
        super(url, listener);
    }

    public GSActivityBook activityBook = null;

    @Override
    public void willSendRequest() {
        super.willSendRequest();
    }

    @Override
    public void handleSuccessResponse(JSONObject dataJson) {
        super.handleSuccessResponse(dataJson);
        activityBook = new ActivityBookSerializer().jsonDeserialize(dataJson);
        // A missing bookingRef counts as failure even when deserialization returned an object, so
        // the listener never receives a booking without a reference.
        if (activityBook!=null && activityBook.getBookingRef() != null) {
            listener.onSuccessResponse(this, activityBook);
        } else {
            handleErrorResponse(getError());
        }

    }



    @Override
    public void handleErrorResponse(MFResponseError error) {
        if (listener != null) {
            listener.onErrorResponse(this, withOwnText(error));
        }
    }


    @Override
    public String getErrorMessageFor(int errorCode) {
        return App.instance().getString(R.string.default_unknown_error_message);
    }

    @Override
    public String getErrorTitleFor(int errorCode) {
        return App.instance().getString(R.string.default_unknown_error_title);
    }
}
