/*
 * Sets up every request in this package before it is sent and reads the two response shapes the
 * server returns. Before each send it adds a JSON content-type header, sets rootKey to "data" and
 * adds the device locale as a parameter. A transport-level error is parsed from its JSON body into
 * the shared error object, given localized text if it is an authentication failure, and passed to
 * handleErrorResponse. A body with "Success" false only fills the error object; subclasses call
 * handleSuccessResponse first and then read getError() to decide which path to take. Subclass
 * constructors store one of the three authentication constants in isRequiredCredentials.
 */
package com.albelix.blClass.api;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.myfitapplib.App;
import com.albelix.tdcleisure.R;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/*
BL API BASE

--Authentication options, stored in isRequiredCredentials
- AUTHENTICATION_NOT_REQUIRED : default option
- AUTHENTICATION_REQUIRED
- AUTHENTICATION_REQUIRED_IF_AVAILABLE
*/

public abstract class BLBaseRequest extends BaseApiClient {


    public static final int AUTHENTICATION_NOT_REQUIRED = 0;
    public static final int AUTHENTICATION_REQUIRED = 1;
    /**
     * Starts as AUTHENTICATION_NOT_REQUIRED; each subclass constructor overwrites it with the
     * level its endpoint needs.
     */
    protected int isRequiredCredentials = AUTHENTICATION_NOT_REQUIRED;
    public static final int AUTHENTICATION_REQUIRED_IF_AVAILABLE = 2;
    protected com.albelix.module.Module module;
    /**
     * Set through setBaseUrl by subclasses, which build their own url from it and pass null to the
     * superclass constructor.
     */
    protected String baseUrl;

    public BLBaseRequest(String baseUrl, Listener listener) {
        super(baseUrl,listener);
    }

    public void fire(){
        super.fire();

    }

    public void willSendRequest(){
        super.willSendRequest();

        addHeader("Content-Type","application/json");
        rootKey = "data";

        //adding getdefault locale param
        addParam("locale", Locale.getDefault().toString());
    }

    public void didReceiveErrorResponse(IOException e,Response response) {
        // Runs first, because the parsing below reads the response body through getError() rather
        // than through response.
        super.didReceiveErrorResponse(e, response);

        try {
            if( getError().getResponseBody() != null) {
                JSONObject dataJson = new JSONObject(getError().getResponseBody());
                // getString throws when a key is missing, so a body without ErrorCode skips the
                // title and description too; the exception is only logged, and the error keeps
                // whatever the superclass set.
                String errorCode = dataJson.getString("ErrorCode");
                getError().setServerSideErrorCode(errorCode);

                String errorTitle = dataJson.getString("ErrorTitle");
                // A null or empty title or description from the server leaves the existing text in
                // place.
                if(errorTitle != null && errorTitle.length() > 0) getError().setTitle(errorTitle);

                String errorDescription = dataJson.getString("ErrorDescription");
                if(errorDescription != null && errorDescription.length() > 0) getError().setDescription(errorDescription);
            }
        } catch (JSONException je) {
            je.printStackTrace();
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        }

        // Runs after the body is parsed, so for an authentication error the localized unauthorised
        // text replaces any server title and description.
        if(getError().getCode() == MFResponseError.AUTHENTICATION_ERROR) {
            getError().setTitle(App.instance().getString(R.string.bl_unauthorised_request_title));
            getError().setDescription(App.instance().getString(R.string.bl_unauthorised_request_description));
        }
        handleErrorResponse(getError());
    }

    public void handleSuccessResponse(JSONObject dataJson) {
        try{

            // Does not notify the listener. For {"Success":false,"ErrorCode":"INVALID_LOGIN"} the
            // code becomes AUTHENTICATION_ERROR and every other ErrorCode becomes
            // MF_RESPONSE_UNKNOWN_ERROR. A missing Success or ErrorCode key throws and is ignored,
            // leaving the error unchanged.
            if( !dataJson.getBoolean("Success") ) {
                String errorCode = dataJson.getString("ErrorCode");
                getError().setServerSideErrorCode(errorCode);

                if(errorCode.equals("INVALID_LOGIN")) {
                    getError().setCode(MFResponseError.AUTHENTICATION_ERROR);
                }else{
                    getError().setCode(MFResponseError.MF_RESPONSE_UNKNOWN_ERROR);
                }
                // optString returns an empty string when the key is absent, unlike the getString
                // calls above.
                getError().setTitle(dataJson.optString("ErrorTitle"));
                getError().setDescription(dataJson.optString("ErrorDescription"));
            }
        }catch (JSONException e){
        }catch (NullPointerException ee){
        }
    }

    public void setBaseUrl(String baseUrl){
        this.baseUrl = baseUrl;
    }

}
