/*
 * Fetches a public account record and turns its "data" object into an MFAccount for the listener.
 * The URL is either passed in or built from the active host and an account id, and willSendRequest
 * adds the app id as a query parameter. Any parse failure ends in the unknown-error path, which
 * fills the error's code, title and description before handing it to the listener.
 */
package com.albelix.api;

import com.albelix.config.Config;
import com.albelix.courses.CourseItem;
import com.albelix.home.HomeLayout;
import com.albelix.modal.MFAccount;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;
import com.albelix.myfitapplib.model.ShareFriends;
import com.albelix.tdcleisure.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAccountInfoApi extends MFBaseRequest {

    public ArrayList<CourseItem> courses = new ArrayList<CourseItem>();
    public JSONObject banners = new JSONObject();
    public HomeLayout homeLayout;
    public ShareFriends shareFriends = null;


    public GetAccountInfoApi(final BaseApiClient.Listener listener, String accountId) {
        super(null, listener);
        // Example: with accountId "42" the URL is the active host followed by
        // /AccountPub/account/42.
        this.url = Preferences.getActiveHost(App.instance()) + "/AccountPub/account/" + accountId;
    }

    public GetAccountInfoApi( String url,final BaseApiClient.Listener listener) {
        super(url, listener);
    }



    @Override
    public void willSendRequest() {
        super.willSendRequest();
        // Every request built by this class carries the configured app id as the "appid"
        // parameter.
        addParam("appid", Config.getAppId());
    }




    @Override
    public void handleSuccessResponse(JSONObject response) {

        MFAccount account = null;
        // A missing or non-object "data" throws JSONException, which is swallowed. Account then
        // stays null and the error branch below reports it.
        try {
            JSONObject dataJSON = response.getJSONObject("data");
            // the account may have no default identity provider
            dataJSON.optString("defaultIdentityProvider");

            if (dataJSON != null) {
                account = new MFAccount(dataJSON);

            }
        } catch (JSONException e) {

        }

        if (account != null) {
            if (this.listener != null) {
                this.listener.onSuccessResponse(this, account);
            }
        }
        else
        {
            // show some error for unknown error

            MFResponseError error = getError();
            // The request's shared error object is reused. Its code is set first because the title
            // and message lookups take it as input, though both lookups here return the same texts
            // for any code.
            error.setCode(MFResponseError.MF_RESPONSE_UNKNOWN_ERROR);
            error.setTitle(getErrorTitleFor(error.getCode()));
            error.setDescription(getErrorMessageFor(error.getCode()));
            handleErrorResponse(error);
        }

    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        // Errors go straight to the listener, with no default texts added here.
        this.listener.onErrorResponse(this,error);

    }

    @Override
    public String getErrorTitleFor(int errorCode) {
       return App.getLocaleContext().getString(R.string.club_search_default_error_message_title);
    }

    @Override
    public String getErrorMessageFor(int errorCode) {
        return App.getLocaleContext().getString(R.string.default_unknown_error_message);
    }
}
