/*
 * Sends a request to a path and HTTP method given by the caller, forwarding an optional JSON body,
 * then reads a title, a message, an optional payment template and optional seat-matrix data from
 * the reply. The constructor parses the body string once. willSendRequest later copies each
 * top-level key of that parsed object into the body params, so the body has to be given at
 * construction. handleSuccessResponse reads each field in its own try, so a missing key leaves
 * that field as it was and does not stop the later reads. Errors get localized text filled in only
 * where the server sent none.
 */
package com.albelix.mfClass.api;

import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.mfClass.model.MFPaymentTemplate;
import com.albelix.mfClass.model.MFScheduleItem;
import com.albelix.myfitapplib.App;
import com.albelix.tdcleisure.R;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class MFButtonActionRequest extends MFBookingRequest {
    public String path;
    public String bodyStr;
    public JSONObject body;

    /**
     * Holds the whole response only when it carries a "matrix" array; it stays null otherwise.
     */
    public JSONObject spotDataJson;
    public MFScheduleItem item;
    /**
     * Defaults to false and is overwritten only when a matrix is present and "viewOnly" reads as a
     * boolean.
     */
    public Boolean isViewOnly = false;


    /**
     * A null body leaves both bodyStr and body null. A string that fails to parse leaves body
     * null, so no body params are sent.
     */
    public MFButtonActionRequest(String path, String method, String body, SLApiClient.ResultListener listener) {
        super(listener);
        this.path = path;
        this.method = method;
        if (body != null) {
            this.bodyStr = body;
            try {
                this.body = new JSONObject(this.bodyStr);
            } catch (Exception e) {
                getError().printStackTrace();
            }
        }
    }

    @Override
    public String getPath() {
        // Only one leading slash is dropped, e.g. "/events/5" becomes "events/5" and "//x" becomes
        // "/x".
        if (this.path.startsWith("/")) return this.path.substring(1);
        return this.path;
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
        // A null or empty body adds nothing. Each key is copied separately, so a key whose value
        // cannot be read is logged and skipped while the rest are still added.
        if (this.body != null && this.body.length() > 0) {
            Iterator<String> iterator = this.body.keys();
            while (iterator.hasNext()){
                String key = iterator.next();
                try {
                    this.addBodyParam(key, this.body.get(key));
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void handleSuccessResponse(JSONObject jsonObject) {
        super.handleSuccessResponse(jsonObject);



        try {
            try {
                this.title = jsonObject.getString("title");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                this.message = jsonObject.getString("message");
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // optJSONObject gives null when "sso_template" is absent or not an object, so a
                // template is built only when one exists. The constructor receives the whole
                // response, not just that sub-object.
                if (jsonObject.optJSONObject("sso_template") != null) {
                    this.paymentTemplate = new MFPaymentTemplate(jsonObject);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            try {
                // A missing or non-array "matrix" makes getJSONArray throw; the catch below then
                // leaves spotDataJson and isViewOnly untouched.
                JSONArray matrix = jsonObject.getJSONArray("matrix");
                if (matrix != null) {
                    this.spotDataJson = jsonObject;

                    try {
                        isViewOnly = jsonObject.getBoolean("viewOnly");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {e.printStackTrace(); }

            // The request is passed as both arguments, so the caller reads the parsed fields from
            // it.
            if (listener != null) listener.onSuccessResponse(this,this);
        } catch (Exception e) {
            // Every read above has its own catch, so this handler is reached by an exception from
            // the listener call. It sets the error code but does not call the error listener.
            getError().setCode(MFResponseError.MF_RESPONSE_UNKNOWN_ERROR);
            e.printStackTrace();
        }
    }
    @Override
    public void handleErrorResponse(MFResponseError error) {
        super.handleErrorResponse(error);
        if (listener != null) {
            // Text the server supplied is kept; only a missing title or description is replaced.
            // With no listener the error is left unchanged.
            if (!error.hasErrorTitle()) {
                error.setTitle(getErrorTitleFor(error.getCode()));
            }
            if (!error.hasErrorDescription()) {
                error.setDescription(getErrorMessageFor(error.getCode()));
            }
            listener.onErrorResponse(this,error);
        }
    }

    @Override
    public String getErrorTitleFor(int code) {
        // Codes not listed fall to the default, the unknown-error title; the
        // MF_RESPONSE_UNKNOWN_ERROR case returns the same resource.
        switch (code) {
            default:
                return App.instance().getString(R.string.bl_api_unknown_error_title);
            case MFResponseError.AUTHENTICATION_ERROR:
                return App.instance().getString(R.string.bl_unauthorised_request_title);
            case MFResponseError.MF_REQUEST_NO_NETWORK:
                return App.instance().getString(R.string.default_no_networks_error_title);
            case MFResponseError.MF_RESPONSE_UNKNOWN_ERROR:
                return App.instance().getString(R.string.bl_api_unknown_error_title);
        }
    }

    @Override
    public String getErrorMessageFor(int code) {
        // Same mapping as the titles, giving the matching description resource for each code.
        switch (code) {
            default:
                return App.instance().getString(R.string.bl_api_unknown_error_description);
            case MFResponseError.AUTHENTICATION_ERROR:
                return App.instance().getString(R.string.bl_unauthorised_request_description);
            case MFResponseError.MF_REQUEST_NO_NETWORK:
                return App.instance().getString(R.string.default_no_networks_error_message);
            case MFResponseError.MF_RESPONSE_UNKNOWN_ERROR:
                return App.instance().getString(R.string.bl_api_unknown_error_description);
        }
    }
}
