/*
 * Fetches the class session schedule from the GS API session endpoint and sends credentials only
 * when they are available. handleSuccessResponse reads an optional globalInfo block into config,
 * then turns each element of the sessions array into a GSScheduleItem and appends it to list. An
 * empty list is reported as no data found with its own title and description. A sessions array
 * that fails partway is reported as an unknown error. Otherwise the listener receives this
 * request, from which the caller reads list and config.
 */
package com.albelix.gsClass.api;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.gsClass.modal.GSScheduleItem;
import com.albelix.home.HomeLayout;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.model.gs.GSGlobalInfo;
import com.albelix.tdcleisure.R;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GSClassRequest extends GSBaseRequest {

    public GSClassRequest(BaseApiClient.Listener listener) {
        super(null, listener);
        this.url = Config.getInstance().getGSApi() + "/api/session";
        isRequiredCredentials = AUTHENTICATION_REQUIRED_IF_AVAILABLE;
    }

    public GSClassRequest(String providerId, BaseApiClient.Listener listener) {
        super(providerId, listener);
    }

    public HomeLayout homeLayout;
    /**
     * handleSuccessResponse appends to this list without clearing it first.
     */
    public ArrayList<GSScheduleItem> list = new ArrayList<GSScheduleItem>();
    /**
     * Starts as an empty GSGlobalInfo and keeps that value when globalInfo is missing or fails to
     * parse.
     */
    public GSGlobalInfo config = new GSGlobalInfo();

    @Override
    public void willSendRequest() {
        super.willSendRequest();
    }

    @Override
    public void handleSuccessResponse(JSONObject data) {
        super.handleSuccessResponse(data);

        boolean invalidResultError = false;

        try {
            // A failure here is only logged, and the sessions are still parsed afterwards.
            JSONObject config = data.getJSONObject("globalInfo");
            this.config = new GSGlobalInfo(config);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            JSONArray sessions = data.getJSONArray("sessions");

            int count = sessions.length();

            for (int s = 0; s < count; s++) {

                JSONObject session = sessions.getJSONObject(s);

                // An item whose constructor throws IOException is logged and skipped, so 5
                // sessions with 1 bad one yield 4 items and the call can still succeed.
                try {
                    GSScheduleItem sessionObject = new GSScheduleItem(session);
                    this.list.add(sessionObject);
                } catch (IOException error) {
                    error.printStackTrace();
                }
            }

        } catch (JSONException e) {
            // A JSONException from getJSONArray or getJSONObject stops the loop, but items added
            // before it stay in list.
            e.printStackTrace();
            invalidResultError = true;
        } catch (NullPointerException e) {
            e.printStackTrace();
            invalidResultError = true;
        }

        // Emptiness is checked before the error flag, so a reply with no parseable sessions is
        // reported as no data even when the flag is set. The unknown error appears only when some
        // sessions were added before a failure.
        if (list.size() == 0) {
            getError().setCode(MFResponseError.MF_RESPONSE_NO_DATA_FOUND);
            getError().setTitle(App.instance().getString(R.string.GS_LIST_MSGTITLE_EMPTY));
            getError().setDescription(App.instance().getString(R.string.GS_LIST_MSG_EMPTY));
            handleErrorResponse(getError());
        } else if (invalidResultError) {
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
        // The same text is returned whatever the code.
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
