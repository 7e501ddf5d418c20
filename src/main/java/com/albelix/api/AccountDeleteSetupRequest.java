/*
 * Fetches the setup data for one account from the AccountPub path on the active host, sending
 * appid and internal=true as parameters. Because the request method keeps the base class's GET
 * default, those parameters go out as query parameters. A "data" object in the response is turned
 * into an MFAccountDeleteSetup for the listener. A missing or unreadable "data" becomes an unknown
 * error with the default title and message.
 */
package com.albelix.api;

import com.albelix.config.Config;
import com.albelix.modal.MFAccountDeleteSetup;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;
import com.albelix.tdcleisure.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountDeleteSetupRequest extends MFBaseRequest {
    public AccountDeleteSetupRequest(Listener listener,String accountId) {
        super(null, listener);
        // The account id is the last path segment, e.g. id 42 gives the active host followed by
        // "/AccountPub/account/42".
        this.url = Preferences.getActiveHost(App.instance())+"/AccountPub/account/"+accountId;
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
        this.addParam("appid", Config.getAppId());
        // With the GET method these are appended to the URL by fire, e.g.
        // "?appid=…&internal=true".
        this.addParam("internal",true);
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        MFAccountDeleteSetup accountDeleteSetup = null;
        try {
            // getJSONObject throws when "data" is missing or not an object. The exception is
            // swallowed, accountDeleteSetup stays null, and the error branch below runs.
            JSONObject responseData = response.getJSONObject("data");
            if (responseData != null) {
                accountDeleteSetup = new MFAccountDeleteSetup(responseData);
            }
        } catch (JSONException e) {
        }

        if (accountDeleteSetup != null) {
            if (listener != null) {
                listener.onSuccessResponse(this, accountDeleteSetup);
            }
        } else {
            MFResponseError err = getError();
            err.setCode(MFResponseError.MF_RESPONSE_UNKNOWN_ERROR);
            // The title and description are filled here because handleErrorResponse forwards the
            // error unchanged.
            err.setTitle(getErrorTitleFor(err.getCode()));
            err.setDescription(getErrorMessageFor(err.getCode()));
            this.handleErrorResponse(err);
        }
    }

    @Override
    public void handleErrorResponse(MFResponseError err) {
        listener.onErrorResponse(this, err);
    }

    @Override
    public String getErrorMessageFor(int errorCode) {
        return App.getLocaleContext().getString(R.string.default_unknown_error_message);
    }

    @Override
    public String getErrorTitleFor(int errorCode) {
              return App.getLocaleContext().getString(R.string.club_search_default_error_message_title);
    }
}
