/*
 * Sends the stored username and password to the "/auth" endpoint. When the reply's "Success" flag
 * is true, it copies the matching AppUser out of Realm, refreshes it from the reply's "User"
 * object, saves it and loads the shared BLConfig from the same reply. Callers set the username,
 * password and provider id before sending, because willSendRequest puts the first two in the
 * params and handleSuccessResponse looks the user up by provider id. A reply whose "Success" is
 * false or missing becomes an error, and handleErrorResponse fills any still-empty title or
 * description from the code-based string tables before it notifies the listener.
 */
package com.albelix.blClass.api;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.blClass.model.BLConfig;
import com.albelix.config.Club;
import com.albelix.config.Config;
import com.albelix.modal.AppUser;
import com.albelix.myfitapplib.App;
import com.albelix.tdcleisure.R;

import io.realm.Realm;

import org.json.JSONException;
import org.json.JSONObject;

public class BLRefreshAndProfileRequest extends BLBaseRequest{
    /**
     * Builds the endpoint from the configured GS API base and marks the request as not needing
     * stored credentials, because the login details travel as params instead.
     */
    public BLRefreshAndProfileRequest(BaseApiClient.Listener responseListener) {
        super(null, responseListener);
        this.url = Config.getInstance().getGSApi() + "/auth";
        isRequiredCredentials = BLBaseRequest.AUTHENTICATION_NOT_REQUIRED;
    }
    public BLRefreshAndProfileRequest(String serverUrl, BaseApiClient.Listener responseListener) {
        super(null, responseListener);
        // setBaseUrl must run first, because the url on the next line is built from this.baseUrl
        // rather than from serverUrl directly.
        setBaseUrl(serverUrl);
        this.url = this.baseUrl + "/auth";
        isRequiredCredentials = BLBaseRequest.AUTHENTICATION_NOT_REQUIRED;
    }

    private String username;
    private String password;
    private int providerId;

    /**
     * Adds the password, and the username under the key "email", on top of the base request's
     * params; both are null unless their setters were called beforehand.
     */
    public void willSendRequest(){
        super.willSendRequest();
        this.addParam("password",getPassword());
        this.addParam("email",getUsername());

    }

    public void handleSuccessResponse(JSONObject response){
        // The lookup runs before the reply is parsed; getProviderId turns the int into its decimal
        // string, so an unset provider id is looked up as "0".
        AppUser user = AppUser.getUserByProviderId(this.getProviderId());
        // Starts as an error and is cleared only when the success branch runs to its end or the
        // response is null.
        boolean hasError = true;

        try {
            if (response instanceof JSONObject) {
                if (!response.optBoolean("Success", false)){
                    // If ErrorCode is absent, getString throws before setCode runs, so the catch
                    // below sends the error on with whatever code it already held.
                    String errorCode = response.getString("ErrorCode");
                    this.getError().setCode(MFResponseError.AUTHENTICATION_ERROR);
                    this.getError().setTitle(response.optString("ErrorTitle"));
                    this.getError().setDescription(response.optString("ErrorDescription"));

                    if (errorCode.equals("INVALID_LOGIN")){
                        // For INVALID_LOGIN, the local strings fill in only the title or
                        // description that the server did not supply.
                        if (!this.getError().hasErrorTitle()){
                            this.getError().setTitle( App.instance().getString(R.string.GS_LIST_MSGTITLE_INVALID_LOGIN));

                        }
                        if (!this.getError().hasErrorDescription()){
                            this.getError().setDescription( App.instance().getString(R.string.GS_LIST_MSG_INVALID_LOGIN));
                        }

                    }
                }
                else {
                    JSONObject userObject = response.getJSONObject("User") ;
                    Realm realm = Realm.getDefaultInstance();
                    // The user is copied into a detached object before the Realm instance is
                    // closed, so it can still be edited and saved afterwards.
                    AppUser modifiedUser = realm.copyFromRealm(user);
                    realm.close();
                    modifiedUser.setProviderType("bl");
                    modifiedUser.readFromBlApi(userObject);
                    Club defaultClub = Config.getInstance().getActiveClub();
                    // The active club's account id replaces whatever readFromBlApi set, but only
                    // when both the club and its account id exist.
                    if (modifiedUser != null && defaultClub != null && defaultClub.getAccountId() != null) {
                        modifiedUser.setAccountId(defaultClub.getAccountId());
                    }
                    modifiedUser.save();
                    BLConfig.getInstance().readFromJson(response);
                    hasError = false;
                }
            } else {
                // The declared type makes instanceof false only for a null response, and that case
                // is reported as success.
                hasError = false;
            }
        } catch (JSONException | NullPointerException e){
        }

        // Failed JSON reads and null dereferences in the block above leave hasError true and
        // arrive here; without a listener, neither path does anything.
        if (!hasError) {
            if (this.listener != null) {
                this.listener.onSuccessResponse(this, this);
            }
        }
        else if (this.listener != null) {
            handleErrorResponse(this.getError());
        }
    }

    /**
     * Fills the title and description only where they are still empty, using the error's current
     * code, before passing the error to the listener.
     */
    public void handleErrorResponse(MFResponseError error){
        if (this.listener != null) {
            if (!this.getError().hasErrorTitle()){
                this.getError().setTitle(getErrorTitleFor(this.getError().getCode()));
            }
            if (!this.getError().hasErrorDescription()){
                this.getError().setDescription(getErrorMessageFor(this.getError().getCode()));
            }
            this.listener.onErrorResponse(this, error);
        }
    }

    /**
     * Time-out, unknown and unrecognised codes all share the generic description, while an
     * authentication error gets the invalid-credentials text.
     */
    public String getErrorMessageFor(int errorCode){
        String message = "";
        switch (errorCode){
            case MFResponseError.MF_REQUEST_NO_NETWORK: {
                message = App.instance().getString(R.string.default_no_networks_error_message);
                break;
            }
            case MFResponseError.MF_REQUEST_TIME_OUT:
            case MFResponseError.MF_RESPONSE_UNKNOWN_ERROR:{
               message = App.instance().getString(R.string.bl_api_unknown_error_description);
               break;
            }
            case MFResponseError.AUTHENTICATION_ERROR:{
                message = App.instance().getString(R.string.bl_login_invalid_credentials_message);
                break;
            }
            default:{
                message = App.instance().getString(R.string.bl_api_unknown_error_description);
            }
        }
        return message;
    }

    /**
     * For an authentication error the title is the unauthorised-request one, although the matching
     * message is the invalid-credentials text.
     */
    public String getErrorTitleFor(int errorCode){
        String message = "";
        switch (errorCode){
            case MFResponseError.MF_REQUEST_NO_NETWORK: {
                message = App.instance().getString(R.string.default_no_networks_error_title);
                break;
            }
            case MFResponseError.MF_REQUEST_TIME_OUT:
            case MFResponseError.MF_RESPONSE_UNKNOWN_ERROR:{
                message = App.instance().getString(R.string.bl_api_unknown_error_title);
                break;
            }
            case MFResponseError.AUTHENTICATION_ERROR:{
                message = App.instance().getString(R.string.bl_unauthorised_request_title);
                break;
            }
            default:{
                message = App.instance().getString(R.string.bl_api_unknown_error_title);
            }
        }
        return message;
    }

    /**
     * Returns the id as a decimal string, for example 42 becomes "42", which is the form
     * AppUser.getUserByProviderId is given.
     */
    public String getProviderId() {
        return Integer.toString(this.providerId);
    }
    public void setProviderId(int providerId) {
        this.providerId = providerId;
    }

    public String getPassword() {
        return this.password;
    }
    public void setPassword(String password) {
        this.password = password;
    }

    public String getUsername() {
        return this.username;
    }
    public void setUsername(String username) {
        this.username = username;
    }
}
