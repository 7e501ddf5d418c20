/*
 * Fetches the home screen for the configured default club and parses the response into a layout
 * and a list of tiles, while pushing account, module, login, API and theme settings into shared
 * singletons such as Config and GSLoginSettings. handleSuccessResponse reads each section of the
 * JSON in its own try block, so a missing or malformed section is skipped without stopping the
 * others. A nonzero code left on getError(), from an ERROR status or from an empty tile list,
 * sends the result through handleErrorResponse to the listener's onErrorResponse; otherwise the
 * listener's onSuccessResponse receives this request, with homeLayout and homeTiles filled.
 */
package com.albelix.home;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFBaseRequest;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.gsClass.modal.GSApiCapabilities;
import com.albelix.gsClass.modal.GSLoginSettings;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;
import com.albelix.tdcleisure.R;
import com.albelix.utils.AppSyncConversationMessageProvider;
import com.albelix.utils.MFStyle;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeRequest extends MFBaseRequest {

    /**
     * Stays null when the response has no parsable layoutAttr object.
     */
    public HomeLayout homeLayout;
    public ArrayList<HomeTile> homeTiles;
    public HomeRequest(BaseApiClient.Listener listener) {
        super(null, listener);

        homeTiles = new ArrayList<>();
        // The URL is the active host followed by "/mob/homeScreen/" and the default club id, so
        // the host and club must be configured before this request is built.
        this.url = Preferences.getActiveHost(App.instance()) + "/mob/homeScreen/" + Config.getInstance().getDefaultClubId() ;
    }
    /**
     * Uses the caller's URL as given; homeTiles is created here too, so the list is never null
     * after construction.
     */
    public HomeRequest(String url, BaseApiClient.Listener listener) {
        super(url, listener);

        homeTiles = new ArrayList<>();
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
    }

    @Override
    public void handleSuccessResponse(JSONObject jsonObject) {

        JSONArray jsonArray;
        JSONObject jObj;
        /**
         * check if Response is ERROR and parse errorId.
         */
        if (jsonObject.optString("responseStatus") != null && jsonObject.optString("responseStatus").equals("ERROR")) {
            // A missing errorId falls back to the unknown-error code. Ids 3 to 6 get a localized
            // title and description; any other id keeps only its code.
            int error_id = jsonObject.optInt("errorId", MFResponseError.MF_RESPONSE_UNKNOWN_ERROR);
            getError().setCode(error_id);
            switch (error_id) {
                case 3:
                    getError().setTitle(App.getLocaleContext().getResources().getString(R.string.HOME_ERR_TITLE_CLUB_NOT_FOUND));
                    getError().setDescription(App.getLocaleContext().getResources().getString(R.string.HOME_ERRMSG_CLUB_NOT_FOUND));
                    break;
                case 4:
                    getError().setTitle(App.getLocaleContext().getResources().getString(R.string.HOME_ERR_TITLE_ACCOUNT_NOT_ACTIVE));
                    getError().setDescription(App.getLocaleContext().getResources().getString(R.string.HOME_ERRMSG_ACCOUNT_NOT_ACTIVE));
                    break;
                case 5:
                    getError().setTitle(App.getLocaleContext().getResources().getString(R.string.HOME_ERR_TITLE_ACCOUNT_NOT_ACTIVE));
                    getError().setDescription(App.getLocaleContext().getResources().getString(R.string.HOME_ERRMSG_NO_HOMESCREEN_CONFIGURED));
                    break;
                case 6:
                    getError().setTitle(App.getLocaleContext().getResources().getString(R.string.API_ERR_TITLE_CLUB_NOT_ACTIVE));
                    getError().setDescription(App.getLocaleContext().getResources().getString(R.string.HOME_ERRMSG_CLUB_NOT_ACTIVE));
                    break;
            }
        }


        //parse response
        try {
            // Parsing continues even after an ERROR status, so account and settings data in an
            // error response still reach Config.
            jObj = jsonObject.getJSONObject("account");
            Config.getInstance().setAccountId(jObj.getInt("id"));
            //Is Enabled Personal Messages
            boolean enabledPersonalComm = false;
            // Personal messaging is on only if the licenses array holds the exact string
            // FEAT_PERSONAL_COMMS; the flag is stored either way, and the subscription restarts
            // only when it is on.
            JSONArray licenseArray = jObj.getJSONArray("licenses");
            for (int i = 0; i < licenseArray.length(); i++) {
                if (licenseArray.getString(i).equals("FEAT_PERSONAL_COMMS")) {
                    enabledPersonalComm = true;
                }
            }
            Config.getInstance().updateEnabledPersonalComm(enabledPersonalComm);
            if (enabledPersonalComm) {
                AppSyncConversationMessageProvider.getInstance().restartSubscription();
            }


        } catch (JSONException | NullPointerException e) {
        }


        //parse layout
        try {
            jObj = jsonObject.getJSONObject("layoutAttr");
            this.homeLayout = new HomeLayout(jObj);
        } catch (JSONException | IOException e) {

        }

        //parse listModuleSettings
        try {
            jObj = jsonObject.getJSONObject("modTypeSettings");
            // The settings object is looked up by the decimal string of the GS_LIST module type's
            // value.
            JSONObject modTypeSettingsJO = jObj.getJSONObject(Integer.toString(com.albelix.module.Module.ModuleType.GS_LIST.getValue()));

            try {
                // Login settings are optional: their absence is caught here, so baseUrl, apiKey
                // and apiCapabilities are still read.
                JSONObject loginSettings = modTypeSettingsJO.getJSONObject("loginSettings");
                GSLoginSettings.getInstance().readFromJson(loginSettings);
            } catch (JSONException e) {
            }
            Config.getInstance().setGSApi(modTypeSettingsJO.getString("baseUrl"));
            Config.getInstance().setGSApiKey(modTypeSettingsJO.getString("apiKey"));

            JSONObject apiCapabilities = modTypeSettingsJO.getJSONObject("apiCapabilities");

           GSApiCapabilities apiCapabilitiesInstance = new GSApiCapabilities(apiCapabilities);

        } catch (JSONException | NullPointerException e) {

        }

//parse theme
        try {
            jObj = jsonObject.getJSONObject("theme");
            jObj = jObj.getJSONObject("colors");
            MFStyle mfStyle = new MFStyle(jObj);
        } catch (JSONException e) {

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        //parse tiles

        try {
            jsonArray = jsonObject.getJSONArray("tiles");

            int responseCount = jsonArray.length();
            // A tile whose constructor throws IOException is dropped and the loop goes on, so
            // homeTiles may be shorter than the tiles array.
            for (int k = 0; k < responseCount; k++) {
                jObj = jsonArray.getJSONObject(k);
                try {
                    HomeTile tile = new HomeTile(jObj);
                    homeTiles.add(tile);
                } catch (IOException e) {

                }
            }
        } catch (JSONException e) {
        } catch (NullPointerException e) {
            e.printStackTrace();
        }


        // The no-data error applies only when no earlier error was set: an ERROR response with
        // code 3 and no tiles keeps code 3, while a normal response with an empty tiles array gets
        // the no-data code.
        if (homeTiles.size() == 0 && this.getError().getCode() == 0) {
            this.getError().setCode(MFResponseError.MF_RESPONSE_NO_DATA_FOUND);
            this.getError().setTitle(App.getLocaleContext().getResources().getString(R.string.HOME_LIST_NO_DATA_FOUND_ERROR_TITLE));
            this.getError().setDescription(App.getLocaleContext().getResources().getString(R.string.HOME_LIST_NO_DATA_FOUND_ERROR_DESCRIPTION));
        }

        if (this.getError().getCode() == 0) {
            listener.onSuccessResponse(this, this);
        } else {
            handleErrorResponse(this.getError());
        }
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {

        // Only the no-network and time-out codes get a network-specific description; other errors
        // keep what handleSuccessResponse or the base class set.
        if (error.getCode() == MFResponseError.MF_REQUEST_NO_NETWORK) {
            this.getError().setDescription(App.getLocaleContext().getResources().getString(R.string.HOME_ERRMSG_NETWORKERR));
        } else if (error.getCode() == MFResponseError.MF_REQUEST_TIME_OUT) {
            this.getError().setDescription(App.getLocaleContext().getResources().getString(R.string.HOME_ERRMSG_NETWORK_UNREACHABLE));
        }


        // Guarantees a description is present before the listener is told.
        if (this.getError().getDescription() == null) {
            this.getError().setDescription(App.getLocaleContext().getResources().getString(R.string.default_unknown_error_message));
        }
        listener.onErrorResponse(this, error);
    }

    @Override
    public String getErrorMessageFor(int reasonCode) {
        return App.getLocaleContext().getString(R.string.default_unknown_error_message);
    }

    @Override
    public String getErrorTitleFor(int reasonCode) {
        return App.getLocaleContext().getString(R.string.default_unknown_error_title);
    }
}
