/*
 * Requests "/profile". On a reply whose "Success" is true, it builds a new accounts User from the
 * "User" object and reloads the shared BLConfig from the same reply. Success is reported only when
 * that User exists and BLConfig then holds a user id, and the listener receives the User itself as
 * the result. Otherwise the server's error code, title and description are kept on the error, and
 * handleErrorResponse fills the gaps from the string tables.
 */
package com.albelix.blClass.api;

import com.albelix.accounts.User;
import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.blClass.model.BLConfig;
import com.albelix.myfitapplib.App;
import com.albelix.tdcleisure.R;

import org.json.JSONException;
import org.json.JSONObject;

public class BLUserProfile extends BLBaseRequest {
    public BLUserProfile(String serverUrl, BaseApiClient.Listener responseListener) {
        super(null, responseListener);
        setBaseUrl(serverUrl);
        this.url = this.baseUrl + "/profile";
        isRequiredCredentials = BLBaseRequest.AUTHENTICATION_NOT_REQUIRED;
    }

    public void willSendRequest(){
        super.willSendRequest();

    }

    public  void  handleSuccessResponse(JSONObject response){
        User user = null;
        try{
            if (response instanceof JSONObject) {
                // The server's error code is stored as text, and the numeric code is left
                // unchanged; the numeric code is what decides the fallback title.
                if (!response.optBoolean("Success", false)){
                    String errorCode = response.getString("ErrorCode");
                    this.getError().setServerSideErrorCode(errorCode);
                    this.getError().setTitle(response.optString("ErrorTitle"));
                    this.getError().setDescription(response.optString("ErrorDescription"));
                }
                else {
                    JSONObject userObject = response.getJSONObject("User") ;
                    user = new User();
                    user.readFromBl(userObject);
                    BLConfig.getInstance().readFromJson(response);
                }
            }

        }catch (JSONException | NullPointerException e){
        }


        // BLConfig is a process-wide instance that keeps its user id between reads, so an id from
        // an earlier reply also passes this check.
        if (user != null && BLConfig.getInstance().getUserId() != null) {
                if (this.listener != null) {
                    this.listener.onSuccessResponse(this, user);
                }
            } else if (this.listener != null) {
                handleErrorResponse(this.getError());
            }

    }


    /**
     * Any missing parts are filled on this.getError(), using its numeric code, before the listener
     * receives the error.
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
     * Unknown, time-out and unrecognised codes use the profile-specific title, while
     * authentication uses the shared unauthorised-request title.
     */
    @Override
    public String getErrorTitleFor(int errorCode) {

        String message = "";
        switch (errorCode){
            case MFResponseError.MF_REQUEST_NO_NETWORK: {
                message = App.instance().getString(R.string.default_no_networks_error_title);
                break;
            }
            case MFResponseError.MF_REQUEST_TIME_OUT:
            case MFResponseError.MF_RESPONSE_UNKNOWN_ERROR:{
                message = App.instance().getString(R.string.bl_profile_api_unknown_error_title);
                break;
            }
            case MFResponseError.AUTHENTICATION_ERROR:{
                message = App.instance().getString(R.string.bl_unauthorised_request_title);
                break;
            }
            default:{
                message = App.instance().getString(R.string.bl_profile_api_unknown_error_title);
            }
        }
        return message;
    }

    /**
     * Every code maps to the same profile description, so errorCode has no effect here.
     */
    @Override
    public String getErrorMessageFor(int errorCode) {
        String message = App.instance().getString(R.string.bl_profile_api_unknown_error_description);
        return message;
    }

}
