/*
 * Retrieves the available top-ups from the GS API gettopups endpoint, which requires
 * authentication. handleSuccessResponse accepts only the GETTOPUPS_RESPONSE doc type. It converts
 * each element of topUps into a GSTopUp appended to list, then gives the list itself to the
 * listener. A wrong or missing doc type becomes an unknown error, and a correct doc type with no
 * top-ups read becomes a no-data error with the list-empty texts.
 */
package com.albelix.gsClass.api;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.gsClass.modal.GSTopUp;
import com.albelix.myfitapplib.App;
import com.albelix.tdcleisure.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GSGetTopUpListApi extends GSBaseRequest {
    /**
     * Filled by handleSuccessResponse and passed directly to the listener; it is appended to and
     * never cleared here.
     */
    public ArrayList<GSTopUp> list = new ArrayList<GSTopUp>();

    public GSGetTopUpListApi(BaseApiClient.Listener listener) {
        super(null, listener);
        this.url = Config.getInstance().getGSApi() + "/api/gettopups";
        isRequiredCredentials = AUTHENTICATION_REQUIRED;
    }

    public GSGetTopUpListApi(String providerId, BaseApiClient.Listener listener) {
        super(providerId, listener);
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
    }

    @Override
    public void handleSuccessResponse(JSONObject data) {
        super.handleSuccessResponse(data);

        boolean invalidResultError = false;

        try {

            String success = data.getString("responseDocType");


            if (success.equals("GETTOPUPS_RESPONSE")) {

                // a parse failure here keeps whatever top-ups were read so far
                try {
                    // A missing topUps key throws here and is caught by the inner handler, so it
                    // leads to an empty list and the no-data error rather than the unknown error.
                    JSONArray sessions = data.getJSONArray("topUps");

                    // If element 2 of 4 fails to parse, list keeps the 2 items read before it and
                    // the call still succeeds.
                    for (int s = 0; s < sessions.length(); s++) {

                        JSONObject session = sessions.getJSONObject(s);


                            GSTopUp sessionObject = new GSTopUp(session);
                            this.list.add(sessionObject);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                }

            } else {
                invalidResultError = true;
            }


        } catch (JSONException e) {
            e.printStackTrace();
            invalidResultError = true;
        } catch (NullPointerException e) {
            invalidResultError = true;
        }

        // Doc-type failures are checked before emptiness, so the unknown error takes precedence
        // over no data.
        if (invalidResultError) {
            getError().setCode(MFResponseError.MF_RESPONSE_UNKNOWN_ERROR);
            handleErrorResponse(getError());
        } else if (list.size() == 0) {
            getError().setCode(MFResponseError.MF_RESPONSE_NO_DATA_FOUND);
            getError().setTitle(App.instance().getString(R.string.GS_LIST_MSGTITLE_EMPTY));
            getError().setDescription(App.instance().getString(R.string.GS_LIST_MSG_EMPTY));
            handleErrorResponse(getError());
        } else {
            if (listener != null) {
                listener.onSuccessResponse(this, list);
            }
        }
    }

    @Override
    public String getErrorMessageFor(int code) {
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
