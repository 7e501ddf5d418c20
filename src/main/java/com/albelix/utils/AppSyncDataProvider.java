package com.albelix.utils;

import android.os.Build;

import com.albelix.api.MFResponseError;
import com.albelix.api.UpdateAppInstallation;
import com.albelix.aws.SLApiClient;
import com.albelix.config.Config;

/**
 * Keeps this installation's record on the server up to date (member, club, account and language go in
 * the SL headers; push endpoint and device in the body), after a login or a club switch.
 */
public class AppSyncDataProvider {

    public static void updateAppInstallationIfNeeded() {
        if (Config.isNeedToUpdateAppInstallation()) {
            updateAppInstallation(null);
        }
    }

    /** The listener may be null. */
    public static void updateAppInstallation(final SLApiClient.ResultListener listener) {
        UpdateAppInstallation request = new UpdateAppInstallation(new SLApiClient.ResultListener() {
            @Override
            public void onSuccessResponse(SLApiClient client, Object result) {
                Config.updateNeedToUpdateAppInstallation(false);
                if (listener != null) {
                    listener.onSuccessResponse(client, result);
                }
            }

            @Override
            public void onErrorResponse(SLApiClient client, MFResponseError error) {
                if (listener != null) {
                    listener.onErrorResponse(client, error);
                }
            }
        });
        request.addBodyParam("activePushARN", Config.getInstance().getEndPointArnForSNS());
        request.addBodyParam("deviceName", Build.MODEL);
        request.fire();
    }
}
