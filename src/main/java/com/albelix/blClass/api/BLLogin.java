/*
 * Logs in at "/auth" without credentials, sending the username and password set through the
 * setters. It does not call the superclass response check. It reads "Success" itself: false turns
 * into an authentication error carrying the server's text, and true builds an AppUser from the
 * "User" object plus the stored credentials and provider. On success it also copies the active
 * club's account id and loads the BLConfig singleton from the whole response. The listener gets
 * the AppUser as the payload; when no user is built, the error goes through handleErrorResponse,
 * which always uses localized invalid-credential text for authentication errors.
 */
package com.albelix.blClass.api;

import com.albelix.api.MFResponseError;
import com.albelix.blClass.model.BLConfig;
import com.albelix.config.Club;
import com.albelix.config.Config;
import com.albelix.modal.AppUser;
import com.albelix.myfitapplib.App;
import com.albelix.tdcleisure.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Api call to login
 */
public class BLLogin extends BLBaseRequest {
    /**
     * Stored as an int but handed out as a decimal string; it is "0" when never set.
     */
    private int providerId;
    private String password;
    private String username;

    /**
     * Constructor
     * @param listener Listener instance to receive callback from the request instance
     */
    public BLLogin(Listener listener) {
        super(null,listener);
        this.url = Config.getInstance().getGSApi() + "/auth";
        this.isRequiredCredentials = BLBaseRequest.AUTHENTICATION_NOT_REQUIRED;
    }
    public BLLogin(String baseUrl, Listener listener) {
        super(null,listener);
        setBaseUrl(baseUrl);
        this.url = baseUrl + "/auth";
        this.isRequiredCredentials = BLBaseRequest.AUTHENTICATION_NOT_REQUIRED;
    }


    /**
     * Override method of BaseApiClient <br>
     * Add parameters and sending parameters to server
     */
    @Override
    public void willSendRequest() {
        super.willSendRequest();

        // The username is sent under the "email" key.
        addParam("password", getPassword());
        addParam("email", getUsername());
    }

    /**
     * Override method of BaseApiClient <br>
     * Handle server response after sending parameters to server
     * @param data Data from server
     */
    @Override
    public void handleSuccessResponse(JSONObject data) {
        // Whether this is null after the try decides between success and error. It is assigned
        // before the user is filled, so an exception caught after the AppUser is created still
        // leads to a success callback with that user.
        AppUser loggedInUser = null;
        try{
            // False only when data is null; the user then stays null and the current error is
            // reported.
            if (data instanceof JSONObject) {
                // optBoolean returns false for a missing key, so a reply without Success counts as
                // a failed login.
                if( ! data.optBoolean("Success") ) {

                    // Throws when ErrorCode is missing, before setCode runs, so the error code
                    // keeps its earlier value instead of becoming AUTHENTICATION_ERROR.
                    String errorCode = data.getString("ErrorCode");
                    getError().setCode(MFResponseError.AUTHENTICATION_ERROR);
                    getError().setTitle(data.optString("ErrorTitle"));
                    getError().setDescription(data.optString("ErrorDescription"));

                    if(errorCode.equals("INVALID_LOGIN")) {
                        if( ! getError().hasErrorTitle() ) {
                            getError().setTitle(App.instance().getString(R.string.GS_LIST_MSGTITLE_INVALID_LOGIN));
                        }
                        if( ! getError().hasErrorDescription() ) {
                            getError().setDescription(App.instance().getString(R.string.GS_LIST_MSG_INVALID_LOGIN));
                        }
                    }

                } else {
                    JSONObject userJson = data.getJSONObject("User");
                    loggedInUser = new AppUser();

                    // The login credentials and provider id are copied into the user, since the
                    // response's User object is read separately.
                    loggedInUser.setProviderId(getProviderId());
                    loggedInUser.setPassword(password);
                    loggedInUser.setUserName(username);
                    loggedInUser.setProviderType("bl");

                    loggedInUser.readFromBlApi(userJson);

                    Club club = Config.getInstance().getActiveClub();
                    // The account id is set only when there is an active club and it has a
                    // non-null account id.
                    if( (club != null) && (club.getAccountId() != null) ) {
                        loggedInUser.setAccountId(club.getAccountId());
                    }

                    // Reads the whole response rather than only "User", so the shared
                    // configuration is refreshed on each successful login.
                    BLConfig.getInstance().readFromJson(data);

                }
            }
        }catch (JSONException e){
        }catch (NullPointerException ee){
        }

        /*
         * callback will be fired when user instance is not null otherwise dispatch an error
         * notification to observer
         */
        if( loggedInUser != null) {
            if (listener != null) {
                listener.onSuccessResponse(this, loggedInUser);
            }
        } else if( listener != null ) {
            handleErrorResponse(getError());
        }
    }

    @Override
    public void handleErrorResponse(MFResponseError e) {
        if (listener != null) {
            // For AUTHENTICATION_ERROR, the title and description are always replaced, including
            // server text and the INVALID_LOGIN defaults. Both shown callers pass getError(), so
            // the changes made through getError() reach e.
            if( (! getError().hasErrorTitle()) || (e.getCode() == MFResponseError.AUTHENTICATION_ERROR) ) {
                getError().setTitle(getErrorTitleFor(getError().getCode()));
            }
            if( (! getError().hasErrorDescription()) || (e.getCode() == MFResponseError.AUTHENTICATION_ERROR) ) {
                getError().setDescription(getErrorMessageFor(getError().getCode()));
            }
            listener.onErrorResponse(this, e);
        }

    }

    @Override
    public String getErrorMessageFor(int errCode) {
        String errorMsg;
        switch (errCode){
            case MFResponseError.MF_REQUEST_NO_NETWORK  :
                errorMsg = App.instance().getString(R.string.default_no_networks_error_message);
                break;
            case MFResponseError.AUTHENTICATION_ERROR  :
                errorMsg = App.instance().getString(R.string.bl_login_invalid_credentials_message);
                break;
            default:
                errorMsg =  App.instance().getString(R.string.bl_api_unknown_error_description);
                break;
        }
        return errorMsg;
    }

    @Override
    public String getErrorTitleFor(int errCode) {
        String errorTitle;
        switch (errCode){
            case MFResponseError.MF_REQUEST_NO_NETWORK  :
                errorTitle = App.instance().getString(R.string.default_no_networks_error_title);
                break;
            case MFResponseError.AUTHENTICATION_ERROR  :
                errorTitle = App.instance().getString(R.string.bl_login_invalid_credentials_title);
                break;
            default:
                errorTitle =  App.instance().getString(R.string.bl_api_unknown_error_title);
                break;
        }
        return errorTitle;
    }

    /**
     * Integer.toString gives the decimal form, for example 42 becomes "42".
     */
    public String getProviderId() {
        return Integer.toString(providerId);
    }

    public void setProviderId(int providerId) {
        this.providerId = providerId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
