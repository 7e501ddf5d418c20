/*
 * Builds the push registration request to /push/register.php. It sends app, locale, device, club,
 * push scope, FCM token and notification settings. On a response whose success is true, it stores
 * the returned appInstallationId in its field and in Config, then tells the listener. Any other
 * response fills in a generic no-data error and passes it through handleErrorResponse to the
 * listener. The id saved to Config here is the value UserConsent sends.
 */
package com.albelix.utils;

import android.os.Build;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFBaseRequest;
import com.albelix.api.MFResponseError;
import com.albelix.config.Club;
import com.albelix.config.Config;
import com.albelix.fcm.MFFcmMessagingService;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;
import com.albelix.myfitapplib.network.DeviceUuidFactory;
import com.albelix.tdcleisure.R;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UserModal extends MFBaseRequest {

    public int appInstallationId;

    public UserModal(BaseApiClient.Listener listener) {
        super(null, listener);
        url = Preferences.getActiveHost(App.instance()) + "/push/register.php";
        addParam("loc", Locale.getDefault().toString());
        addParam("task", "registerAndroid");
        addParam("appid", Config.getAppId());
        addParam("appname", App.instance().getAppName());
        addParam("appver", App.instance().getVersion());

        DeviceUuidFactory du = new DeviceUuidFactory(App.instance());
        addParam("id", du.getDeviceUuid().toString());
        // The same device UUID is sent both as id and as uid.
        addParam("uid", du.getDeviceUuid().toString());

        addParam("devname", "");
        addParam("devmodel", Build.MODEL);
        addParam("devver", Build.VERSION.RELEASE);
        addParam("gcmSupported", "true");

        String clubsonlist ="";
        // If reading the club ids throws, an empty string is sent instead of failing construction.
        try{
            clubsonlist = Club.getAllIdsAsString();
        }catch (Exception e){
            clubsonlist = "";
        }

        addParam("clubsonlist",clubsonlist);
        String defclub = "";
        int defaultClub =  Config.getInstance().getDefaultClubId();
        // A value of -1 means there is no default club, so defclub stays an empty string.
        if( defaultClub != -1)
            defclub = Integer.toString(defaultClub);
        addParam("defclub",defclub);


        String pushScope =Preferences.getPushScope(App.instance());

        // Only these two scopes add the pushscope and clubssubscribed parameters. Any other scope
        // value sends neither.
        if (pushScope.equals("defaultClubOnly")){
            addParam("pushscope","defaultClubOnly");
            addParam("clubssubscribed",defclub);
        } else if (pushScope.equals("allClubs")){
            addParam("pushscope","allClubs");
            addParam("clubssubscribed",clubsonlist);
        }

        addParam("devtoken", MFFcmMessagingService.getPushRegistrationId());

        // Only alert and sound follow the notification setting. Badge is always disabled and
        // pushsupported is always yes.
        if (NotificationUtils.isNotificationEnabled())
        {
            addParam("pushalert", "enabled");
            addParam("pushbadge", "disabled");
            addParam("pushsound", "enabled");
            addParam("pushsupported", "yes");
        } else {
            addParam("pushalert", "disabled");
            addParam("pushbadge", "disabled");
            addParam("pushsound", "disabled");
            addParam("pushsupported", "yes");
        }

    }

    public UserModal(String url, BaseApiClient.Listener listener) {
        super(url, listener);
    }

    @Override
    public void handleSuccessResponse(JSONObject jsonObject) {
        // Starts false, so a missing or non-boolean success field counts as a failure.
        boolean hasSuccess = false;

        try {
            hasSuccess = jsonObject.getBoolean("success");
            if (hasSuccess) {
                // If success is true but appInstallationId is missing, the exception leaves
                // hasSuccess true. The listener is then told of success while Config keeps its
                // earlier id.
                appInstallationId = jsonObject.getInt("appInstallationId");
                Config.getInstance().setAppInstallationId(Integer.toString(appInstallationId));
            }
        } catch (JSONException e) {
        }
        if (hasSuccess && listener != null) {
            listener.onSuccessResponse(this, this);
        } else if (listener != null) {
            // Fills the request's own error object so listeners get a generic title and message.
            getError().setCode(MFResponseError.MF_RESPONSE_NO_DATA_FOUND);
            getError().setTitle(R.string.default_unknown_error_title);
            getError().setDescription(R.string.default_unknown_error_message);
            handleErrorResponse(getError());
        }
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        // With no listener, errors are dropped silently.
        if (listener != null) {
            listener.onErrorResponse(this, error);
        }
    }

    @Override
    public String getErrorMessageFor(int i) {
        return App.instance().getString(R.string.club_search_default_error_message_title);
    }

    @Override
    public String getErrorTitleFor(int i) {
        return App.instance().getString(R.string.default_unknown_error_message);
    }

}
