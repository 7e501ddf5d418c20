/*
 * Calls the Console enableConsole endpoint on the active host, with the password as the last path
 * segment, and reads the boolean at data.status. A true status hands this request, with its public
 * status field set, to the listener. A false status goes to the error path. A missing or
 * unreadable status also goes there, after the shared error is first marked no-data-found with the
 * 404 strings.
 */
package com.albelix.api;

import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;
import com.albelix.tdcleisure.R;

import org.json.JSONObject;

public class AuthenticateDevUserRequest extends MFBaseRequest {
    /**
     * Holds data.status after a success response; stays false when parsing fails.
     */
    public boolean status = false;
    public AuthenticateDevUserRequest(Listener listener, String password)
    {
        super(null, listener);

        this.url = Preferences.getActiveHost(App.instance()) + "/Console/enableConsole/" + password;

    }

    /**
     * Takes a full URL instead of building it from the active host and a password.
     */
    public AuthenticateDevUserRequest(String url, Listener listener) {
        super(url, listener);
    }
    /**
     * Fills in the shared error object with the no-data-found code and the 404 title and
     * description; nothing is thrown.
     */
    private void throwNoDataFoundError() {
        this.getError().setCode(MFResponseError.MF_RESPONSE_NO_DATA_FOUND);
        this.getError().setTitle(App.instance().getResources().getString(R.string.INFO_DETAIL_404_ERROR_TITLE));
        this.getError().setDescription(App.instance().getResources().getString(R.string.INFO_DETAIL_404_ERROR_DESCRIPTION));
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        try {
            this.status = response.getJSONObject("data").getBoolean("status");

        } catch (Exception err) {
            // Any exception counts: a missing "data", a missing "status", or a value that is not a
            // boolean.
            throwNoDataFoundError();
        }
        if (listener != null && status) {
            listener.onSuccessResponse(this, this);
        }
        else {
            // When status parsed as false, this class sets no code on the error. With no listener
            // the call does nothing.
            this.handleErrorResponse(this.getError());
        }
    }

    @Override
    public void handleErrorResponse(MFResponseError err) {
        if (listener != null) {
            // Always forwards the shared error object; the err argument is not used.
            listener.onErrorResponse(this, this.getError());
        }
    }
    @Override
    public String getErrorMessageFor(int errorCode) {
        return App.instance().getString(R.string.club_search_default_error_message_title);

    }

    @Override
    public String getErrorTitleFor(int errorCode) {
        return App.instance().getString(R.string.default_unknown_error_message);

    }
}
