/*
 * Loads the signed-in user's profile from the GS API GetProfile endpoint, which requires
 * authentication. handleSuccessResponse builds a GSUserProfile from the whole reply, but only when
 * responseDocType is GETPROFILE_RESPONSE. It hands that profile, not this request, to the
 * listener. A missing key, null data or any other doc type leaves the profile null, which is
 * reported as no data found using the list-empty texts.
 */
package com.albelix.gsClass.api;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.gsClass.modal.GSUserProfile;
import com.albelix.myfitapplib.App;
import com.albelix.tdcleisure.R;

import org.json.JSONException;
import org.json.JSONObject;

public class GSGetProfile extends GSBaseRequest {

    public GSGetProfile(BaseApiClient.Listener listener) {
        super(null, listener);
        this.url = Config.getInstance().getGSApi() + "/api/GetProfile";
        isRequiredCredentials = AUTHENTICATION_REQUIRED;
    }

    public GSGetProfile(String providerId, BaseApiClient.Listener listener) {
        super(providerId, listener);
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
    }

    @Override
    public void handleSuccessResponse(JSONObject data) {
        super.handleSuccessResponse(data);

        GSUserProfile profile = null;


        try {

            String docType = data.getString("responseDocType");

            // Any other doc type leaves profile null and falls into the no-data branch below.
            if (docType.equals("GETPROFILE_RESPONSE")) {
                profile = new GSUserProfile(data);
            }

        } catch (JSONException e) {
        } catch (NullPointerException e) {
        }

        // Both exception types are swallowed above, so a parse failure and an unexpected doc type
        // share this single no-data path.
        if (profile == null) {
            getError().setCode(MFResponseError.MF_RESPONSE_NO_DATA_FOUND);
            getError().setTitle(App.instance().getString(R.string.GS_LIST_MSGTITLE_EMPTY));
            getError().setDescription(App.instance().getString(R.string.GS_LIST_MSG_EMPTY));
            handleErrorResponse(getError());
        } else {
            if (listener != null) {
                listener.onSuccessResponse(this, profile);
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
