/*
 * Requests an SSO token with a GET to sso/token and keeps the parsed results in public fields for
 * the listener to read. handleSuccessResponse reads the "body" object for the token, any extra
 * keys, a forceLogout flag and a LicenceResponse. Each read sits in its own try, so one failure
 * does not stop the others. The listener gets success when it has a token or a licence response,
 * and an unknown-error otherwise.
 */
package com.albelix.api;

import com.albelix.aws.SLApiClient;
import com.albelix.myfitapplib.App;
import com.albelix.tdcleisure.R;
import com.albelix.utils.LicenceResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class GetJWTToken extends SLApiClient {


    public  String token;
    public JSONObject extraParams;
    public boolean forceLogout = false;
    public  String appLink;
    public LicenceResponse grantAction;

    public GetJWTToken( final ResultListener listener) {
        super(listener);
        httpMethodName = "GET";
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        super.handleSuccessResponse(response);
        JSONObject dataJSON = null;
        try {
            // A missing "body" leaves dataJSON null, so all fields keep their defaults and the
            // request ends as an error.
            dataJSON = response.getJSONObject("body");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (dataJSON != null){
            // Token
            try {

                token = dataJSON.getString("token");
                // extraParams refers to the same object as dataJSON, so removing "token" also
                // removes it from dataJSON; the later reads of forceLogout and the licence see the
                // object without it. Example: {"token":"t","forceLogout":true} has length 2, so
                // extraParams becomes {"forceLogout":true}.
                if (dataJSON.length() > 1){
                    extraParams = dataJSON;
                    extraParams.remove("token");
                }
            }  catch (JSONException err) {
                // may be dont handle here
            }

            //force logout
            try {
                // forceLogout stays false when the key is absent or its value is not a boolean.
                forceLogout = dataJSON.getBoolean("forceLogout");
            } catch (Exception e) {
                // may be dont handle here
            }
            //Unlicenced

            try {
                grantAction =  new LicenceResponse(dataJSON);
            } catch (Exception e) {

            }

        }
        // Success needs a listener and either a token or a licence response. With no listener,
        // nothing is reported at all.
        if ((listener == null) || (token == null && grantAction == null))
        {
            if (this.listener != null){
                    this.getError().setCode(MFResponseError.MF_RESPONSE_UNKNOWN_ERROR);
                    handleErrorResponse(getError());
            }
        }
        else{

            this.listener.onSuccessResponse(this, this);

        }
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        if (this.listener != null){

          if (!error.hasErrorTitle()) {
              // On an untitled error, getTitle derives a title from the error's code and stores
              // it, so this keeps that derived title. The description instead uses this class's
              // token-specific message.
              error.setTitle(error.getTitle());
          }
          if (!error.hasErrorDescription()) {
              error.setDescription(getErrorMessageFor(error.getCode()));
          }
          listener.onErrorResponse(this, error);
        }

    }

    @Override
    public String getErrorMessageFor(int errorCode) {
        return App.instance().getString(
                R.string.mf_get_token_unknown_error_description);
    }

    @Override
    public String getErrorTitleFor(int errorCode) {
        return App.instance().getString(
                R.string.mf_get_token_unknown_error_title);
    }

    @Override
    public String getPath() {
        return "sso/token";
    }

}
